/*
 * Per-frame callback that advances a group of child animations. It takes a frame time in
 * nanoseconds and divides the time elapsed since the group's start by frameTime.element. It then
 * writes each unfinished child's curve value into that child's state. If the start is unset, or
 * frameTime.element no longer matches FrameTimeSource.now, the group restarts from this frame. A
 * zero factor snaps every child to its end value.
 */
package unnamed

import kotlin.jvm.internal.Ref

class AnimatedValueUpdater(
    val valueSource: DirectionStateHolder,
    val animation: AnimationGroup,
    val frameTime: Ref.FloatRef,
    val scope: TaskScope,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        // p1 must be a Number; anything else throws ClassCastException.
        val frameNanos = (p1 as Number).toLong()
        // 读取目标值，触发状态订阅
        val targetNanos = (valueSource.value as ReadableState?)?.let { target ->
            (target.value as Number).toLong()
        } ?: frameNanos
        val animNode = animation
        val startNanos = animNode.startTimeNanos
        val children = animNode.children

        // 若起点未设置、或当前帧时间与帧器不一致，重置子动画与帧起点。
        if (startNanos == Long.MIN_VALUE || frameTime.element != FrameTimeSource.now(scope.coroutineContext)) {
            // Children flagged here take this frame's scaled time as their own start offset
            // further down in this same call.
            animNode.startTimeNanos = frameNanos
            if (children.size > 0) {
                for (index in 0 until children.size) {
                    (children.items[index] as ChildAnimation).needsReset = true
                }
            }
            frameTime.element = FrameTimeSource.now(scope.coroutineContext)
        }

        // 若帧时间为 0，直接跳到终值并标记子动画待重置。
        if (frameTime.element == 0f) {
            if (children.size > 0) {
                for (index in 0 until children.size) {
                    val child = children.items[index] as ChildAnimation
                    val endValue = child.curve.endValue
                    child.valueState.value = endValue
                    child.needsReset = true
                }
            }
        } else {
            // Example: targetNanos 3,000,000, start 1,000,000 and factor 2f give dtNanos
            // 1,000,000.
            val dtNanos = ((targetNanos - animation.startTimeNanos) / frameTime.element).toLong()
            var done = true
            if (children.size > 0) {
                for (index in 0 until children.size) {
                    val child = children.items[index] as ChildAnimation
                    if (!child.finished) {
                        // 当前动画开始播放，静止标记复位
                        child.flags.pending.value = false
                        if (child.needsReset) {
                            child.needsReset = false
                            child.startOffset = dtNanos
                        }
                        // t is the time since this child's own start, so a child that was just
                        // reset begins at t = 0.
                        val t = dtNanos - child.startOffset
                        val value = child.curve.valueAt(t)
                        child.valueState.value = value
                        child.finished = child.curve.isFinishedAt(t)
                    }
                    if (!child.finished) done = false
                }
            }
            // running stays true while any child is unfinished; the zero-factor branch above
            // leaves it untouched.
            animNode.running.value = !done
        }
    }
}
