// Stand-in for androidx.activity.compose: setContent puts a ComposeView (see its stand-in) into the activity.
package androidx.activity.compose

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.ui.platform.ComposeView

fun Activity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    val content0 = window.decorView.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
    val view = content0 as? ComposeView ?: ComposeView(this).also { setContentView(it) }
    view.setContent(content)
}
