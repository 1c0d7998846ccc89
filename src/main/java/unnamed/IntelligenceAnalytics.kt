/*
 * Acts as the app's analytics service and lifecycle observer: on start and stop it uploads
 * diagnostic logs when RemoteDiagnostics is on, and applyDiagnostics lets server-sent settings
 * lower the log level and turn that upload on. Log, video and ASR-text uploads run on
 * ApplicationScope with Dispatchers.IO, while page changes and error reports are posted to the
 * main looper. logger must be set before onStop can upload, and initialized must be true before
 * reportError does anything.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.rennovel.base.util.log.LogbackFileLogger
import com.rennovel.foundation.log.Log
import com.rennovel.foundation.network.response.Diagnostics
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

object IntelligenceAnalytics : AnalyticsService, DefaultLifecycleObserver {
    val TAG = Log.Tag.Intelligence

    var enabled = true

    var initialized = false

    var userId: String? = null

    var logStoreDir: LogStore? = null

    lateinit var logger: LogbackFileLogger

    override fun onStart(owner: LifecycleOwner) {
        if (RemoteDiagnostics.enabled) {
            uploadLogs()
        }
    }

    /**
     * Unlike uploadLogs, this checks userId only for null and calls logger directly, so logger
     * must already be assigned.
     */
    override fun onStop(owner: LifecycleOwner) {
        Log.debug(TAG, "app analytics on stop")
        if (RemoteDiagnostics.enabled && userId != null) {
            logger.uploadLogs()
        }
    }

    fun applyDiagnostics(data: Diagnostics) {
        Log.info(
            Log.Tag.Diagnostic,
            "onDiagnosticsRequest %b logLevel: %d",
            data.collectLogs,
            data.logLevel
        )

        val isTranslAnalytics = data.translAnalytics == true
        val isBasicAnalytics = data.basicAnalytics == true
        val isErrorAnalytics = data.errorAnalytics == true

        // The server level can only lower LogConfig.level: with a current level of 5, logLevel 2
        // sets 2, while 6 or any value of 0 or less leaves it unchanged.
        if (data.logLevel > 0 && LogConfig.level > data.logLevel) {
            LogConfig.level = data.logLevel
        }

        // Log collection also caps the level at 3 and starts an upload at once; nothing here turns
        // RemoteDiagnostics off again.
        if (data.collectLogs) {
            RemoteDiagnostics.enabled = true
            if (LogConfig.level > 3) {
                LogConfig.level = 3
            }
            uploadLogs()
        }
    }

    /**
     * Hashes the certificate's encoded public key, not the whole DER, with SHA-256 and returns
     * DigestEncoder's text form; malformed DER makes generateCertificate throw.
     */
    @JvmStatic
    fun certificateSha256(der: ByteArray): String {
        val factory = CertificateFactory.getInstance("X.509")
        ByteArrayInputStream(der).use { stream ->
            val certificate = factory.generateCertificate(stream)
            val digest = MessageDigest.getInstance("SHA-256")
            val publicKeyDigest = digest.digest(certificate.getPublicKey().encoded)
            return DigestEncoder.encode(publicKeyDigest)
        }
    }

    /** The page shown now: BI events carry it from here on. */
    fun navigateToPage(page: String) {
        // Runs on the main thread later, not before this call returns.
        Handler(Looper.getMainLooper()).post(PageRunnable(page, 3))
    }

    /** The signing-certificate and emulator check, as a BI event. */
    fun reportDeviceCheck(context: android.content.Context, signerHash: String?, isEmulator: Boolean) {
        val event = com.rennovel.foundation.bi.PlainEvent("DeviceCheckEvent", mapOf("signer_hash" to signerHash, "is_emulator" to isEmulator))
        track(event, com.rennovel.foundation.bi.PlainEvent::class.java)
    }

    fun <T : BiEvent> track(event: T, type: Class<T>) {
        BiReporter().onBusinessEventOccurred(event, type)
    }

    fun uploadLogs() {
        // A null userId and an empty one both count as logged out, and nothing is launched.
        if (userId.isNullOrEmpty()) {
            Log.warn(Log.Tag.Intelligence, "User not logged in!")
            return
        }
        ApplicationScope.scope.launch(
            Dispatchers.IO,
            block = AnalyticsTask(2, null),
        )
    }


    fun reportError(tag: Log.Tag, message: String) {
        // Reports made before initialization are logged and dropped, not queued.
        if (!initialized) {
            Log.error(TAG, "reportError $message before initialized!")
            return
        }

        // Every report uses WARN, whatever the tag.
        val rqLevel = ReportLevel.WARN
        Handler(Looper.getMainLooper()).post(MainThreadTask(6, this, message, tag, rqLevel))
    }

    fun uploadVideoPath(attributes: Map<String, Any?>) {
        // Without an UploadFeature registered in Koin the call does nothing; with one, a missing
        // or non-String video_path or uid makes the casts throw.
        if (KoinJavaComponent.getOrNull<UploadFeature>(UploadFeature::class.java) != null) {
            val filepath = attributes["video_path"] as String
            val type = attributes["uid"] as String
            ApplicationScope.scope.launch(
                Dispatchers.IO,
                block = UploadVideoPathTask(type, filepath, null),
            )
        }
    }


    fun uploadVideo(attributes: Map<String, Any?>) {
        if (KoinJavaComponent.getOrNull<UploadFeature>(UploadFeature::class.java) != null) {
            val filepath = attributes["video_path"] as String
            val type = attributes["uid"] as String
            val text = attributes["aws_folder_name"] as String
            ApplicationScope.scope.launch(
                Dispatchers.IO,
                block = UploadVideoTask(type, text, filepath, null),
            )
        }
    }

    fun uploadAsrText(attributes: Map<String, Any?>) {
        if (KoinJavaComponent.getOrNull<UploadFeature>(UploadFeature::class.java) != null) {
            val filepath = attributes["video_path"] as String
            val type = attributes["uid"] as String
            val text = attributes["aws_folder_name"] as String
            val asrText = attributes["asr_text"] as String
            ApplicationScope.scope.launch(
                Dispatchers.IO,
                block = UploadAsrTextTask(type, text, filepath, asrText, null),
            )
        }
    }
}
