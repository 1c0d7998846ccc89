package unnamed

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope as ComposableScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composer as RuntimeComposer
import androidx.compose.runtime.Composer as RuntimeComposerImpl
import androidx.compose.runtime.MutableState as DirectionStateHolder
import androidx.compose.ui.Modifier.Companion as EmptyModifier
import androidx.navigation.NavBackStackEntry as BackStackEntry
import com.rennovel.voice.editor.EditorActivity
import kotlin.jvm.internal.Lambda
import unnamed.PlayerState as AudioRequest2

class ComposeRouteContent(
    @JvmField val viewModel: AudioRequest2,
    @JvmField val route: String,
    @JvmField val mode: Int,
    @JvmField val source: String,
    @JvmField val activity: EditorActivity,
    @JvmField val onBack: DirectionStateHolder<Any?>,
    @JvmField val onForward: DirectionStateHolder<Any?>,
) : Lambda<Unit>(4), Function4<ComposableScope, BackStackEntry, RuntimeComposer, Int, Unit> {

    override fun invoke(scope: ComposableScope, entry: BackStackEntry, composer: RuntimeComposer, changed: Int) {
        val modifier = EmptyModifier
        val impl = composer as RuntimeComposerImpl
        // The replaceable group wraps only the remembered callbacks; it is closed before the
        // editor is composed.
        impl.startReplaceableGroup(-1397189100)
        // 回调只创建一次并记住
        var callbacks = impl.rememberedValue()
        // The empty sentinel marks the first composition. Callbacks are built once from onBack and
        // onForward, and later recompositions reuse that instance.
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
