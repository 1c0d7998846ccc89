package unnamed

import com.rennovel.foundation.log.Log
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

enum class TransferType { Upload, Download }

/** A file to put under a bucket and key of the upload server; onFinished runs after success or failure. */
class TransferRequest(
    val tag: String,
    val cacheProviderKey: String,
    val bytes: File,
    val type: TransferType,
    val onFinished: (() -> Unit)?,
)

/** Runs transfers one at a time against the server that the "com.rennovel.server" setting names. */
object TransferQueue {
    val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher() + SupervisorJob())

    private val client = OkHttpClient()

    fun enqueueForegroundTask(request: TransferRequest) {
        scope.launch { run(request) }
    }

    fun run(request: TransferRequest) {
        try {
            val url = Settings.serverUrl() + "upload/" + request.tag + "/" + request.cacheProviderKey
            val call = client.newCall(Request.Builder().url(url).put(request.bytes.asRequestBody()).build())
            call.execute().use { if (!it.isSuccessful) Log.warn(Log.Tag.OSS, "Upload %s failed (%d)", url, it.code) }
        } catch (e: Exception) {
            Log.warn(Log.Tag.OSS, "Upload %s failed: %s", request.cacheProviderKey, e.toString())
        } finally {
            request.onFinished?.invoke()
        }
    }
}
