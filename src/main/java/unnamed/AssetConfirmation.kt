package unnamed

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

/** The asset-pack confirmations that AssetDownloadCollector asks the user for. */
enum class ConfirmationResultHandler(val label: String) {
    CELLULAR_DATA("cellular data"),
    USER_CONFIRMATION("user confirmation");

    fun onResult(resultCode: Int?) {
        Log.i("StoreAssetDownloader", "$label: " + if (resultCode == Activity.RESULT_OK) "accepted" else "declined ($resultCode)")
    }
}

/** Logs a confirmation's result (27 cellular shown, 28 cellular failed, 29 user confirmation shown). */
class TaskCallback(private val kind: Int) : OnSuccessListener<Int>, OnFailureListener {
    override fun onSuccess(result: Int) {
        Log.i("StoreAssetDownloader", "confirmation $kind result: $result")
    }

    override fun onFailure(e: Exception) {
        Log.w("StoreAssetDownloader", "confirmation $kind failed: $e")
    }
}

class ConfirmationFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("StoreAssetDownloader", "user confirmation failed: $e")
    }
}

/** Hands a finished confirmation (kind 1 cellular, 2 user) to its handler. */
class CompletionListener(private val kind: Int, private val handler: ConfirmationResultHandler) : OnCompleteListener<Int> {
    override fun onComplete(task: Task<Int>) {
        handler.onResult(if (task.isSuccessful) task.result else null)
    }
}

/** A piece of work that a DownloadState reports on; DownloadTask is one. */
interface Task
