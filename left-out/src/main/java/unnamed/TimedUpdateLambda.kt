/*
 * Frame callback that hands time p, the current clip state and the fixed settings to
 * TimedUpdates.advanceFrame. validState.element must be set first, or invoke throws.
 */
package unnamed

import kotlin.jvm.internal.Ref

class TimedUpdateLambda(
    val validState: Ref.ObjectRef<ClipState?>,
    val frameRate: Float,
    val target: ClipTarget,
    val config: RenderConfig,
    val onComplete: Function1<Any?, Any?>
) : Function1<Long, Unit> {
    override fun invoke(p: Long) {
        val state = this.validState.element!!
        TimedUpdates.advanceFrame(state, p, this.frameRate, this.target, this.config, this.onComplete)
    }
}
