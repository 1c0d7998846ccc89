package unnamed

import android.content.Context
import android.content.Intent

class ShareFileLambda(
    @JvmField val fileInfo: ExportedFile,
    @JvmField val sendInfo: ExportStatus,
    @JvmField val context: Context
) : suspend (LaunchScope) -> Unit {

    /**
     * Throws ClassCastException unless fileInfo is ExportFinished and sendInfo is ExportCompleted.
     */
    override suspend fun invoke(scope: LaunchScope) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.setType((fileInfo as ExportFinished).mimeType)
        intent.putExtra(Intent.EXTRA_STREAM, (sendInfo as ExportCompleted).exportedVideoUri)
        context.startActivity(intent)
    }
}
