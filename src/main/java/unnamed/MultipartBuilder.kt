package unnamed

import java.util.UUID
import okhttp3.MediaType as ContentType
import okhttp3.MultipartBody as MultipartForm
import okio.ByteString as EncodedText
import okio.ByteString.Companion.encodeUtf8

class MultipartBuilder {
    /**
     * Each builder gets its own random UUID as the part boundary.
     */
    val boundary: EncodedText = UUID.randomUUID().toString().encodeUtf8()
    var mediaType: ContentType = MultipartForm.MIXED
    val parts: ArrayList<Any> = ArrayList()
}
