/*
 * Draws a ring indicator: first a full 360-degree background arc, then a progress arc whose start
 * and sweep come from animated step, offset and base angles.
 */
package unnamed

import kotlin.math.abs
import kotlin.math.max

class RingSegmentDrawer(
    private val backgroundColor: Long,
    private val strokeStyle: StrokeStyle,
    private val strokeWidth: Float,
    private val progressColor: Long,
    private val stepIndex: AnimatedState<Int>,
    private val sweepAngle: AnimatedState<Float>,
    private val baseAngle: AnimatedState<Float>,
    private val offsetAngle: AnimatedState<Float>
) : (DrawHelper) -> Unit {
    override fun invoke(rc: DrawHelper) {
        RingIndicator.drawArc(rc, 0F, 360F, backgroundColor, strokeStyle)
        // Each step moves the start 216 degrees, wrapped into 0..360; step 2 gives 432 % 360 = 72.
        val step = stepIndex.value * 216F % 360F
        // The sweep never falls below 0.1 degrees, even when both angles are equal.
        val groupSweep = max(abs(sweepAngle.value - baseAngle.value), 0.1F)
        val relativeStart = offsetAngle.value + (step + -90F)
        val groupStart = baseAngle.value + relativeStart

        // Half the stroke width as an angle (deg), applied unless the cap is 0
        val capOffset = if (StrokeCapOps.areEqual(strokeStyle.cap, 0)) {
            0F
        } else {
            val sweepSize = RingIndicator.Diameter / 2
            // Turns half the stroke width from pixels along Diameter / 2 into degrees
            // (57.2957795131 per radian); width 8 with Diameter / 2 = 100 gives about 2.29.
            strokeWidth / sweepSize * 57.2957795131f / 2f
        }
        RingIndicator.drawArc(rc, capOffset + groupStart, groupSweep, progressColor, strokeStyle)
    }
}
