// Stand-in for Play Asset Delivery (AAR only): packs are served from the folder that the system property
// "com.rennovel.assetpacks" names (one sub-folder per pack) and copied into filesDir/assetpacks/<pack>/assets.
package com.google.android.play.core.assetpacks

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

abstract class AssetPackState {
    abstract fun name(): String
    abstract fun status(): Int
    abstract fun errorCode(): Int
    abstract fun bytesDownloaded(): Long
    abstract fun totalBytesToDownload(): Long
}

fun interface AssetPackStateUpdateListener {
    fun onStateUpdate(state: AssetPackState)
}

class AssetPackLocation(private val path: String) {
    fun assetsPath(): String = path
}

class AssetPackException(val errorCode: Int) : RuntimeException("Asset pack error $errorCode")

class AssetPackStates(private val totalBytes: Long, private val packStates: Map<String, AssetPackState>) {
    fun totalBytes() = totalBytes
    fun packStates() = packStates
}

interface AssetPackManager {
    fun registerListener(listener: AssetPackStateUpdateListener)
    fun fetch(packNames: List<String>): Task<AssetPackStates>
    fun getPackLocation(packName: String): AssetPackLocation?
    fun showCellularDataConfirmation(activity: Activity): Task<Int>
    fun showConfirmationDialog(activity: Activity): Task<Int>
}

object AssetPackManagerFactory {
    @JvmStatic
    fun getInstance(context: Context): AssetPackManager = FolderAssetPackManager(context.applicationContext)
}

private class PackState(val name: String, val status: Int, val error: Int, val done: Long, val total: Long) : AssetPackState() {
    override fun name() = name
    override fun status() = status
    override fun errorCode() = error
    override fun bytesDownloaded() = done
    override fun totalBytesToDownload() = total
}

private class FolderAssetPackManager(private val context: Context) : AssetPackManager {
    private val listeners = CopyOnWriteArrayList<AssetPackStateUpdateListener>()
    private val worker = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    override fun registerListener(listener: AssetPackStateUpdateListener) { listeners += listener }

    private fun packDir(name: String) = File(context.filesDir, "assetpacks/$name/assets")

    private fun post(state: AssetPackState) = main.post { listeners.forEach { it.onStateUpdate(state) } }

    /** Copies each pack file by file, reporting DOWNLOADING with the bytes so far, then COMPLETED (or FAILED). */
    override fun fetch(packNames: List<String>): Task<AssetPackStates> {
        val source = TaskCompletionSource<AssetPackStates>()
        // Packs are copied one at a time from local files on one background thread, so a fetch
        // never waits for Wi-Fi or user confirmation the way a Play download can.
        worker.execute {
            val states = HashMap<String, AssetPackState>()
            for (name in packNames) {
                val from = File(System.getProperty("com.rennovel.assetpacks") ?: "", name)
                val files = from.walk().filter { it.isFile }.toList()
                val total = files.sumOf { it.length() }
                // A missing source folder ends FAILED with PACK_UNAVAILABLE and no progress
                // update, while any copy error is reported as NETWORK_ERROR, which Play uses for
                // network faults.
                var state: AssetPackState = PackState(name, AssetPackStatus.FAILED, AssetPackErrorCode.PACK_UNAVAILABLE, 0, 0)
                if (from.isDirectory) {
                    var done = 0L
                    try {
                        for (file in files) {
                            file.copyTo(File(packDir(name), file.relativeTo(from).path), overwrite = true)
                            done += file.length()
                            // States go from DOWNLOADING straight to COMPLETED, counting copied
                            // bytes; PENDING and TRANSFERRING, which Play reports on the way, are
                            // never posted.
                            post(PackState(name, AssetPackStatus.DOWNLOADING, 0, done, total))
                        }
                        state = PackState(name, AssetPackStatus.COMPLETED, 0, done, total)
                    } catch (e: Exception) {
                        state = PackState(name, AssetPackStatus.FAILED, AssetPackErrorCode.NETWORK_ERROR, done, total)
                    }
                }
                states[name] = state
                post(state)
            }
            source.setResult(AssetPackStates(states.values.sumOf { it.totalBytesToDownload() }, states))
        }
        return source.task
    }

    override fun getPackLocation(packName: String): AssetPackLocation? =
        packDir(packName).takeIf { it.isDirectory }?.let { AssetPackLocation(it.path) }

    /** Nothing here ever waits for Wi-Fi or a confirmation, so there is nothing to confirm. */
    override fun showCellularDataConfirmation(activity: Activity): Task<Int> =
        Tasks.forException(AssetPackException(AssetPackErrorCode.NETWORK_UNRESTRICTED))

    override fun showConfirmationDialog(activity: Activity): Task<Int> =
        Tasks.forException(AssetPackException(AssetPackErrorCode.CONFIRMATION_NOT_REQUIRED))
}
