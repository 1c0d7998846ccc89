/*
 * Holds the diagnostics cache folder and the user's granted and denied permissions, and enqueues
 * diagnostics files for upload. Object initialization runs in textual order, so diagnosticsDirLazy
 * exists before the init block creates its folder. serviceLazy is set up only after the object has
 * registered itself as a NetworkMonitor listener.
 */
package unnamed

import android.content.Context
import com.rennovel.base.bi.UserGrantedPermissions
import com.rennovel.base.bi.UserPermission
import com.rennovel.foundation.log.Log
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale
import org.koin.java.KoinJavaComponent

object DiagnosticsUploader : NetworkListener() {
    @JvmField
    val diagnosticsDirLazy = lazy { File(AppFolders.getCacheFolder(), "diagnostics") }

    @JvmField
    val logTag = Log.Tag.Diagnostic

    @JvmField
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)

    @JvmField
    val diagnosticsFolder = File(AppFolders.getCacheFolder(), "diagnostics")

    @JvmField
    val grantedPermissions = UserGrantedPermissions()

    init {
        if (!diagnosticsDirLazy.value.exists()) {
            diagnosticsDirLazy.value.mkdirs()
        }

        // Registers this listener for network events
        val registry = NetworkMonitor.registry
        (registry.listeners as MutableList<NetworkListener>).add(this)
        // The warning fires only when a reference exists but its Context has been collected; a
        // null reference logs nothing.
        val contextRef = registry.contextRef as WeakReference<Context>?
        if (contextRef != null && contextRef.get() == null) {
            Log.warn(Log.Tag.Network, "Context is null! onNetworkAvailable event not delivered!")
        }
    }

    @JvmField
    val serviceLazy = KoinJavaComponent.inject<DiagnosticsService>(DiagnosticsService::class.java)

    @JvmStatic
    fun updatePermission(permission: UserPermission, enable: Boolean) {
        val permissions = grantedPermissions
        // After each call the permission sits in exactly one of the two sets, the one that matches
        // enable.
        if (enable) {
            permissions.granted.add(permission)
            permissions.denied.remove(permission)
        } else {
            permissions.denied.add(permission)
            permissions.granted.remove(permission)
        }
    }

    @JvmStatic
    fun uploadFile(file: File) {
        val userId = IntelligenceAnalytics.userId ?: "unknown"
        val environment = AppEnvironment.current.rawValue

        // With root R, environment E and no user id, report.txt becomes
        // R/diagnostics/E/unknown/report.txt. Files with the same name from different folders get
        // the same key.
        val objectKey = "${UploadPaths.root}/diagnostics/$environment/$userId" +
            "/" + file.name
        val request = CacheRequest("usvtr-tmp", objectKey, file, CacheRequestType.Upload, null)

        CacheTaskRunner.enqueueForegroundTask(request)
    }

    override fun onCleared() {
    }
}
