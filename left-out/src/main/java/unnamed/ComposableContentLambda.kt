/*
 * Holds every argument of a clickableContent call so the call can be run again later as a lambda
 * taking a ComposeContext and an Int. invoke passes each captured value through unchanged and adds
 * the composer. It also sends changedFlags of the captured flags with the lowest bit set, so flags
 * 4 becomes changedFlags(5).
 */
package unnamed

import kotlin.Unit
import kotlin.jvm.internal.Lambda

class ComposableContentLambda(
    val onClick: () -> Unit,
    val state: ContentState,
    val enabled: Boolean,
    val colors: ColorPalette,
    val shape: LoginResultFactory,
    val typography: TextStyles,
    val elevation: ElevationStyle,
    val border: BorderStyle,
    val content: ContentArea,
    val extraContent: (ComposeContext, Int, Int) -> Unit,
    val flags: Int,
    val mode: Int
) : Lambda<Unit>(2), (ComposeContext, Int) -> Unit {
    override fun invoke(composer: ComposeContext, changed: Int) {
        Coroutines.clickableContent(
            onClick,
            state,
            enabled,
            colors,
            shape,
            typography,
            elevation,
            border,
            content,
            extraContent,
            composer,
            ComposeFlags.changedFlags(flags or 1),
            mode
        )
    }
}
