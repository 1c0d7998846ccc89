/*
 * Starts an ACTION_SEND activity for a finished export, using the finish event's MIME type and the
 * exported video URI as the stream. Both casts throw if the values are not those finished types.
 */
package unnamed

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope

class ShareFileLambda(
    @JvmField val fileInfo: ExportStatus,
    @JvmField val sendInfo: ExportResult,
    @JvmField val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.setType((fileInfo as ExportFinishedEvent).mimeType)
        intent.putExtra(Intent.EXTRA_STREAM, (sendInfo as ExportFinished).exportedVideoUri)
        context.startActivity(intent)
    }
}
