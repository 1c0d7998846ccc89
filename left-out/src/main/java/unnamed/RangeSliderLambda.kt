/*
 * Captures every argument of one MetadataUtils.drawRangeSlider call and repeats that call each
 * time it is invoked with a ComposeContext. All captured values reach the drawing code unchanged
 * except the first two flag words.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class RangeSliderLambda(
    private val sliderState: RangeSliderState,
    private val seed: Long,
    private val valueRange: IntRange,
    private val minValue: Float,
    private val maxValue: Float,
    private val enabled: Boolean,
    private val interactive: Boolean,
    private val vertical: Boolean,
    private val reversed: Boolean,
    private val onValueChangeStart: () -> Unit,
    private val onValueChange: (Float, Float, Int, Int) -> Unit,
    private val onValueChangeEnd: (Int, Int) -> Unit,
    private val trackContent: (Any?, Any?, Any?) -> Unit,
    private val thumbContent: (Any?, Any?, Any?, Any?) -> Unit,
    private val modifier: Int,
    private val slot: Int,
    private val changed: Int
) : Lambda<Unit>(2), Function2<ComposeContext, Int, Unit> {
    /**
     * The Int parameter is never read, so only the composer differs between calls.
     */
    override fun invoke(composer: ComposeContext, i: Int) {
        // The modifier flags are OR-ed with 1 before ComposeFlags.updateChangedFlags, the slot
        // flags go through it as they are, and changed is passed untouched. For example, a
        // modifier of 6 becomes updateChangedFlags(7).
        MetadataUtils.drawRangeSlider(
            sliderState,
            seed,
            valueRange,
            minValue,
            maxValue,
            enabled,
            interactive,
            vertical,
            reversed,
            onValueChangeStart,
            onValueChange,
            onValueChangeEnd,
            trackContent,
            thumbContent,
            composer,
            ComposeFlags.updateChangedFlags(this.modifier or 1),
            ComposeFlags.updateChangedFlags(this.slot),
            this.changed
        )
    }
}
