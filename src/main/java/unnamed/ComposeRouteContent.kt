/*
 * Composes the editor route shown in an animated navigation host. Inside one replaceable group it
 * remembers a RouteCallbacks object built from the onBack and onForward states, so recomposition
 * reuses it. It then obtains the activity-scoped AudioEditorViewModel and renders EditorScreen
 * with that object as the media-picked callback and the activity's page name.
 */
package unnamed

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier.Companion as EmptyModifier
import androidx.navigation.NavBackStackEntry
import com.rennovel.voice.editor.EditorActivity
import kotlin.jvm.internal.Lambda
import unnamed.PlayerState

class ComposeRouteContent(
    @JvmField val viewModel: PlayerState,
    @JvmField val route: String,
    @JvmField val mode: Int,
    @JvmField val source: String,
    @JvmField val activity: EditorActivity,
    @JvmField val onBack: MutableState<Any?>,
    @JvmField val onForward: MutableState<Any?>,
) : Lambda<Unit>(4), Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        val modifier = EmptyModifier
        val impl = composer as Composer
        impl.startReplaceableGroup(-1397189100)
        // 回调只创建一次并记住
        var callbacks = impl.rememberedValue()
        // Composer.Empty marks a slot with nothing remembered yet, so the callbacks are created
        // and stored only on first composition.
        if (callbacks === Composer.Empty) {
            callbacks = RouteCallbacks(16, onBack, onForward)
            impl.updateRememberedValue(callbacks)
        }
        @Suppress("UNCHECKED_CAST")
        val onResult = callbacks as Function2<Any?, Any?, Unit>
        impl.endReplaceableGroup()
        impl.call {
            // The editor's view model lives with the activity (the desktop navigation's entries make none by reflection).
            val editor = androidx.lifecycle.viewmodel.compose.viewModel<AudioEditorViewModel>(activity)
            MediaUtils.EditorScreen(modifier, viewModel, route, mode, source, editor, onMediaFilePicked = onResult, currentPageName = activity.pageName)
        }
    }
}
