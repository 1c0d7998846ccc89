/*
 * Turns each asset pack state from a flow into DownloadJob notifications for the optional channel
 * callback. Failed, completed and canceled states each send a status code and then cancel the job
 * held in the shared reference. The downloading state sends a progress fraction. The Wi-Fi and
 * user-confirmation states ask the AssetPackManager to show a dialog on the activity and attach
 * listeners to the resulting task. Statuses that no branch matches, such as pending or
 * transferring, are ignored.
 */
package unnamed

import android.app.Activity
import android.util.Log

import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.assetpacks.AssetPackException
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import com.rennovel.asset_delivery.DownloadJob

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

class AssetDownloadCollector(
    val channel: ((DownloadJob) -> Unit)?,
    val packName: String,
    val job: Ref.ObjectRef<Job?>,
    val downloader: AssetPackManager,
    val activity: Activity?
) : FlowCollector<AssetPackState> {
    override suspend fun emit(value: AssetPackState) {
        when(value.status()) {
            AssetPackStatus.FAILED -> {
                Log.w("StoreAssetDownloader", "state: FAILED")
                channel?.invoke(
                    DownloadJob(
                        packName,
                        5
                    )
                )
                // The shared reference may still be empty, in which case no job is cancelled.
                job.element?.cancel(null)
            }
            AssetPackStatus.COMPLETED -> {
                Log.w("StoreAssetDownloader", "state: COMPLETED")
                channel?.invoke(
                    DownloadJob(
                        packName,
                        4
                    )
                )
                job.element?.cancel(null)
            }
            AssetPackStatus.DOWNLOADING -> {
                // Progress is bytesDownloaded divided by totalBytesToDownload, so 25 of 100 bytes
                // gives 0.25; a zero total reports 0.0 instead of dividing by zero into NaN or
                // infinity.
                channel?.invoke(
                    DownloadJob(
                        packName,
                        2,
                        if (value.totalBytesToDownload() == 0L)
                            0.0
                        else
                            value.bytesDownloaded().toDouble() / value.totalBytesToDownload()
                    )
                )

            }
            AssetPackStatus.CANCELED -> {
                Log.w("StoreAssetDownloader", "state: CANCELED")
                channel?.invoke(DownloadJob(packName, 6))
                job.element?.cancel(null)
            }
            AssetPackStatus.WAITING_FOR_WIFI -> {
                Log.w("StoreAssetDownloader", "state: WAITING_FOR_WIFI")
                // A missing activity or a missing pending confirmation (-12) becomes a failed task,
                // so the listeners below handle every outcome.
                val task = if (activity == null) {
                    Tasks.forException(AssetPackException(-3))
                } else {
                    downloader.showCellularDataConfirmation(activity)
                }
                // Success and failure listeners run on the main thread, and the completion
                // listener is tagged CELLULAR_DATA so its handler can tell this dialog apart from
                // the confirmation one.
                val executor = TaskExecutors.MAIN_THREAD
                task.addOnSuccessListener(executor, TaskCallback(27))
                task.addOnFailureListener(executor, TaskCallback(28))
                task.addOnCompleteListener(CompletionListener(1, ConfirmationResultHandler.CELLULAR_DATA))
            }
            AssetPackStatus.REQUIRES_USER_CONFIRMATION -> {
                Log.w("StoreAssetDownloader", "state: REQUIRES_USER_CONFIRMATION")
                val task = if (activity == null) {
                    Tasks.forException(AssetPackException(-3))
                } else {
                    // Without a pending confirmation this fails with -14.
                    downloader.showConfirmationDialog(activity)
                }
                val executor = TaskExecutors.MAIN_THREAD
                task.addOnSuccessListener(executor, TaskCallback(29))
                // Unlike the Wi-Fi branch, failures here go to ConfirmationFailureListener, and
                // completion is tagged USER_CONFIRMATION.
                task.addOnFailureListener(executor, ConfirmationFailureListener())
                task.addOnCompleteListener(CompletionListener(2, ConfirmationResultHandler.USER_CONFIRMATION))
            }
        }
    }
}
