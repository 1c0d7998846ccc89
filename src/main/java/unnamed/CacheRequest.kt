package unnamed

import com.rennovel.foundation.log.Log
import java.io.File
import java.io.IOException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.channelFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

enum class CacheRequestType { Upload }

/** A file to put under a bucket (tag) and key of the upload server; onFinished runs after success or failure. */
class CacheRequest(
    tag: String,
    cacheProviderKey: String,
    bytes: File,
    val type: CacheRequestType,
    val onFinished: (() -> Unit)?,
) {
    val key = cacheProviderKey
    val file = bytes

    /** The file's path on the server: upload/<bucket>/<key>. */
    val payload = "upload/$tag/$cacheProviderKey"
}

/** Puts the file at path on the server that the "com.rennovel.server" setting names; the entry is the bytes stored. */
class CacheEntryReader(private val file: File, private val path: String, private val unused: Any?) :
    suspend (ProducerScope<Long>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<Long>) {
        val call = client.newCall(Request.Builder().url(Settings.serverUrl() + path).put(file.asRequestBody()).build())
        call.execute().use { if (!it.isSuccessful) throw IOException("Upload $path failed (${it.code})") }
        scope.send(file.length())
    }

    companion object {
        private val client = OkHttpClient()
    }
}

/** Takes the entries of a request's upload (kind 0: upload, 1: upload and delete). */
class CacheEntryCollector(private val request: CacheRequest, private val kind: Int) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        Log.debug(Log.Tag.OSS, "Uploaded %s (%d bytes, kind %d)", request.key, value, kind)
    }
}

object CacheFileIO {
    /** The entries of putting file under key (payload is its path on the server). */
    fun readEntries(file: File, key: String, payload: String): Flow<Long> =
        channelFlow(CacheEntryReader(file, payload, null))
}
