package unnamed

import android.content.Context
import android.net.Uri
import com.rennovel.foundation.log.Log
import androidx.navigation.NavHostController

/**
 * ContentLambda2's kind 5 (its other kinds stay in ContentLambda2): the editor's picked file (p1, with p2 whether it is
 * a video) goes to the callback in arg1 when it is shorter than an hour, else the limit page opens (arg3, the editor's
 * navigation); arg2 is the context.
 */
class ComposableLambda2(
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val kind: Int,
) : (Any, Any) -> Unit {

    /**
     * Takes content in third position but stores it as arg1; arg2 and arg3 keep their places.
     */
    constructor(arg2: Any?, arg3: Any?, content: Function2<*, *, *>, kind: Int) : this(content, arg2, arg3, kind)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any, p2: Any) {
        val uri = p1 as Uri
        val isPasteMode = p2 as Boolean
        val context = arg2 as Context
        try {
            // use closes the metadata even when navigation or the callback throws.
            openMetadataFromUri(context, uri).use { metadata ->
                if (metadata.getDuration().inWholeHours >= 1L) {
                    NavigationHelper.navigate(arg3 as NavHostController, "/ContentLimitExceeded")
                } else {
                    val onFilePicked = arg1 as Function2<Any?, Any?, Any?>
                    onFilePicked.invoke(uri, isPasteMode)
                }
            }
        } catch (e: Exception) {
            // Failures from opening, reading or the callback all end here: a toast, then a
            // log line with the uri.
            ToastHelper().apply { message = "Invalid file" }.show(arg2 as Context)
            val tag = Log.Tag.App
            val msg = e.message
            Log.error(tag, "onFilePicked Failed, uri: $uri error: $msg")
        }
        return Unit
    }
}
