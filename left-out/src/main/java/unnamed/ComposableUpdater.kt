/*
 * Captures every argument of a composable render call so that the call can be replayed later as a
 * two-argument function taking a composer and an int. When invoked, it forwards all captured
 * values to target.render, together with the composer and two flag words derived from the captured
 * change masks.
 */
package unnamed

class ComposableUpdater(
    private val target: ComposeMeasureBlock,
    private val state: Any?,
    private val onValueChange: Any?,
    private val text: Any?,
    private val colors: Any?,
    private val textStyle: Any?,
    private val keyboardOptions: Any?,
    private val placeholder: Any?,
    private val leadingIcon: Any?,
    private val trailingIcon: Any?,
    private val visualTransformation: Any?,
    private val interactionSource: Any?,
    private val shape: Any?,
    private val modifier: Any?,
    private val enabled: Any?,
    private val changed: Int,
    private val changedDefault: Int
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as UiComposer
        (p2 as Number).toInt()
        // ChangedFlags.update is applied to both stored masks, and the first result also gets bit
        // 0 set with "or 1" before render receives it.
        target.render(
            state,
            onValueChange,
            text,
            colors,
            textStyle,
            keyboardOptions,
            placeholder,
            leadingIcon,
            trailingIcon,
            visualTransformation,
            interactionSource,
            shape,
            modifier,
            enabled,
            composer,
            ChangedFlags.update(changed) or 1,
            ChangedFlags.update(changedDefault)
        )
    }
}
