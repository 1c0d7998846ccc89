package unnamed

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import androidx.compose.foundation.gestures.ScrollScope

/**
 * Scrolls by the change since the last value and keeps track of the
 * position that was actually reached.
 */
class ScrollStep(
    val previous: Ref.FloatRef,
    val scroller: ScrollScope,
) : Lambda<Unit>(2), Function2<Float, Float, Unit> {
    override fun invoke(value: Float, velocity: Float) {
        val last = previous.element
        // From 10 to 25 asks for 15; if 12 is scrolled, 22 is kept, so the next delta counts from
        // there.
        previous.element = scroller.scrollBy(value - last) + last
    }
}
