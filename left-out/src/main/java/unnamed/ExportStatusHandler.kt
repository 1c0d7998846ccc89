package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.rennovel.foundation.log.Log.Tag
import java.io.File

class ExportStatusHandler(
    private val callback: (File, Boolean) -> Unit,
    private val onUserCancel: () -> Unit,
    private val activity: AppCompatActivity,
    private val exportState: ObservableValue<Export>,
    private val purchaseState: ObservableValue<ExportedFile>
) {

    /**
     * States other than finished or error are ignored. Errors other than user cancellation are
     * only logged.
     */
    fun handleExportStatus() {
        val value = exportState.value
        if (value is Export.Finished) {
            Logger.log(Tag.Project, "export status : ${exportState.value}")
            // The callback does not fire when purchaseState already holds ExportFinished.
            if (purchaseState.value !is ExportFinished) {
                callback.invoke((exportState.value as Export.Finished).file, true)
            }
        } else if (value is Export.Error) {
            Logger.log(Tag.Project, "export status : ${exportState.value}")
            if ((exportState.value as Export.Error).errorCode == ExportErrorCode.UserCancel.value) {
                onUserCancel.invoke()
                // The activity closes only after onUserCancel has run.
                activity.finish()
            }
        }
    }
}
