/*
 * Reacts to the current export status. A finished export passes its output file to callback with
 * true, unless purchaseState already holds ExportFinished. A failure whose code equals the
 * user-cancel code runs onUserCancel and then closes the activity. Any other status, including
 * null, does nothing.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.State
import com.rennovel.foundation.log.Log
import com.rennovel.foundation.log.Log.Tag
import java.io.File

class ExportStatusHandler(
    private val callback: (File, Boolean) -> Unit,
    private val onUserCancel: () -> Unit,
    private val activity: AppCompatActivity,
    private val exportState: State<ExportStatus?>,
    private val purchaseState: State<ExportResult>
) {

    fun handleExportStatus() {
        val value = exportState.value
        if (value is ExportFinishedEvent) {
            Log.info(Tag.Project, "export status : ${exportState.value}")
            if (purchaseState.value !is ExportFinished) {
                callback.invoke((exportState.value as ExportFinishedEvent).output, true)
            }
        } else if (value is ExportFailed) {
            Log.info(Tag.Project, "export status : ${exportState.value}")
            // A failure with any other code is only logged.
            if ((exportState.value as ExportFailed).code == ExportErrorCode.UserCancel.value) {
                onUserCancel.invoke()
                activity.finish()
            }
        }
    }
}
