/*
 * Maps a number in distributionValues linearly onto the span from distributionAverage to
 * normAverage, reading both refs on every call.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlin.ranges.ClosedFloatingPointRange
import androidx.compose.ui.util.lerp

class ScaleToOffsetFunction(
    val distributionValues: ClosedFloatingPointRange<Float>,
    val distributionAverage: Ref.FloatRef,
    val normAverage: Ref.FloatRef,
) : (Any?) -> Any? {
    override operator fun invoke(normValue: Any?): Any? {
        val distributionRange = (normValue as Number).toFloat()
        val start = distributionValues.start
        val end = distributionValues.endInclusive
        val by = distributionAverage.element


        val target = normAverage.element

        val diff = end - start
        // A zero-width range yields 0, and clamping pins outside inputs to the ends; for example,
        // range 0..10, input 5 and refs 2 and 6 give 4.
        val frac = if (diff == 0.0f) 0.0f else (distributionRange - start) / diff
        return lerp(by, target, frac.coerceIn(0.0f, 1.0f))
    }
}
