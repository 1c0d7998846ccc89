package unnamed

import android.content.Context
import android.net.Uri

/** A document behind a content uri; it exists when its provider finds it. */
class ContentUriFile(private val context: Context, private val uri: Uri) {
    fun exists(): Boolean = runCatching {
        context.contentResolver.query(uri, null, null, null, null)?.use { it.count > 0 } ?: false
    }.getOrDefault(false)
}
