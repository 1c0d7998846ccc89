/*
 * Runs frame callbacks on the coroutine's frame clock until currentValue is within 0.01 of zero,
 * passing each frame a ScaledFrameStep built with the motion scale from the coroutine context.
 * After every frame it calls the tick callback. A last FrameLambda frame handles any nonzero
 * remainder. isAnimating blocks overlapping runs, and the finally block resets it together with
 * the timing fields.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.math.abs

class ZeroAnimationRunner(fetcherFactory: FetcherFactory) {
    @JvmField
    val animatable: Fetcher = fetcherFactory.create(VectorConverters.floatConverter)

    @JvmField
    var isAnimating = false

    @JvmField
    var currentValue = 0.0f

    @JvmField
    var lastStartTime = Long.MIN_VALUE

    @JvmField
    var animationValue = ZERO_VECTOR

    suspend fun animateToZero(
        frameDelayMillis: CaseLambda,
        shouldStopAnimation: FrameTick
    ) {
        // Only one run may be in progress; a second call while isAnimating is true throws
        // IllegalStateException before any field changes.
        check(!isAnimating) { "animateToZero called while previous animation is running" }
        // A missing MotionScale element means a factor of 1; a factor of 0 lets the loop run at
        // most one frame, since the while condition then fails.
        val scale = (coroutineContext[MotionScaleKey.KEY] as MotionScale?)?.scaleFactor() ?: 1.0f
        isAnimating = true
        try {
            do {
                // A value within 0.01 of zero counts as settled and ends the loop before any frame
                // is requested.
                if (abs(currentValue) < 0.01f) {
                    break
                }
                FrameClocks.of(coroutineContext).withFrame(
                    ScaledFrameStep(this, scale, frameDelayMillis)
                )
                shouldStopAnimation.invoke()
            } while (scale != 0.0f)

            // Settle whatever is left in one last frame
            if (abs(currentValue) != 0.0f) {
                FrameClocks.of(coroutineContext).withFrame(
                    FrameLambda(5, this, frameDelayMillis)
                )
                shouldStopAnimation.invoke()
            }
        } finally {
            // Runs on normal exit, on exceptions and on cancellation, so the runner can be started
            // again afterwards.
            lastStartTime = Long.MIN_VALUE
            animationValue = ZERO_VECTOR
            isAnimating = false
        }
    }

    companion object {
        @JvmField
        val ZERO_VECTOR = SingleValueVector(0.0f)
    }
}
