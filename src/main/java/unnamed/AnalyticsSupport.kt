package unnamed

import com.rennovel.foundation.log.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The process-wide scope for work that outlives a screen. */
object ApplicationScope {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}

/** What IntelligenceAnalytics offers the app. */
interface AnalyticsService

/** The folder that a log store keeps its files in. */
class LogStore(val dir: File)

/** Set when the server asks for diagnostics; then logs are uploaded on every start. */
object RemoteDiagnostics {
    @Volatile
    var enabled = false
}

object DigestEncoder {
    /** Lower-case hex, two digits per byte. */
    fun encode(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}

enum class ReportLevel(val value: Int) { DEBUG(3), INFO(4), WARN(5), ERROR(6) }

/** Runs a report on the main thread; kind 6 writes an error report at its level. */
class MainThreadTask(
    private val kind: Int,
    private val service: AnalyticsService,
    private val message: String,
    private val tag: Log.Tag,
    private val level: ReportLevel,
) : Runnable {
    override fun run() {
        if (kind == 6) Log.log(level.value, tag, message)
    }
}

/** Analytics work run on the application scope; kind 2 uploads the log files. */
class AnalyticsTask(private val kind: Int, private val unused: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 2) IntelligenceAnalytics.logger.uploadLogs()
    }
}

/** The upload feature module, found through Koin when it is installed. */
interface UploadFeature {
    suspend fun uploadVideoPath(uid: String, videoPath: String)
    suspend fun uploadVideo(uid: String, folder: String, videoPath: String)
    suspend fun uploadAsrText(uid: String, folder: String, videoPath: String, asrText: String)
}

class UploadVideoPathTask(private val uid: String, private val videoPath: String, private val unused: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        org.koin.java.KoinJavaComponent.get<UploadFeature>(UploadFeature::class.java).uploadVideoPath(uid, videoPath)
}

class UploadVideoTask(private val uid: String, private val folder: String, private val videoPath: String, private val unused: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        org.koin.java.KoinJavaComponent.get<UploadFeature>(UploadFeature::class.java).uploadVideo(uid, folder, videoPath)
}

class UploadAsrTextTask(
    private val uid: String,
    private val folder: String,
    private val videoPath: String,
    private val asrText: String,
    private val unused: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        org.koin.java.KoinJavaComponent.get<UploadFeature>(UploadFeature::class.java)
            .uploadAsrText(uid, folder, videoPath, asrText)
}
