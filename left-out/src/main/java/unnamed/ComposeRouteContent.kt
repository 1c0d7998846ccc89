package unnamed

import com.rennovel.voice.editor.EditorActivity
import kotlin.jvm.internal.Lambda

class ComposeRouteContent(
    @JvmField val viewModel: AudioRequest2,
    @JvmField val route: String,
    @JvmField val mode: Int,
    @JvmField val source: String,
    @JvmField val activity: EditorActivity,
    @JvmField val onBack: DirectionStateHolder,
    @JvmField val onForward: DirectionStateHolder,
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
        if (callbacks === ComposerSentinels.empty) {
            callbacks = RouteCallbacks(16, onBack, onForward)
            impl.updateRememberedValue(callbacks)
        }
        @Suppress("UNCHECKED_CAST")
        val onResult = callbacks as Function2<Any?, Any?, Unit>
        impl.end(false)
        MediaUtils.showMediaEditor(
            modifier,
            viewModel,
            route,
            mode,
            source,
            null,
            onResult,
            activity.route,
            impl,
            1572934,
            32,
        )
    }
}
