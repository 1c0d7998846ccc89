package unnamed

import java.util.UUID

class MultipartBuilder {
    /**
     * Each builder gets its own random UUID as the part boundary.
     */
    val boundary: EncodedText = TextEncoding.utf8(UUID.randomUUID().toString())
    var mediaType: ContentType = MultipartForm.defaultType
    val parts: ArrayList<Any> = ArrayList()
}
