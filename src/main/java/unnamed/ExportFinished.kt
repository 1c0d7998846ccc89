/*
 * Successful export result that carries the URI of the exported video.
 */
package unnamed

import android.net.Uri

data class ExportFinished(val exportedVideoUri: Uri) : ExportResult()
