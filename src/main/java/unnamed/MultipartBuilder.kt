/*
 * Collects multipart body parts with a random UUID-based boundary and a media type that defaults
 * to mixed.
 */
package unnamed

import java.util.UUID
import okhttp3.MediaType
import okhttp3.MultipartBody
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

class MultipartBuilder {
    val boundary: ByteString = UUID.randomUUID().toString().encodeUtf8()
    var mediaType: MediaType = MultipartBody.MIXED
    val parts: ArrayList<Any> = ArrayList()
}
