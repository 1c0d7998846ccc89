package unnamed

import android.net.Uri

/**
 * Successful export result, holding the Uri of the exported video.
 */
data class Finished(val exportedVideoUri: Uri) : ExportedFile()
