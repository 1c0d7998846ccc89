/*
 * Holds the state of a draggable element that settles on anchor positions: the current value, an
 * offset that starts as NaN, a velocity, a pending target and the anchor map. Drags and anchor
 * animations both run through Scopes.runInScope with a MutateBlock built from the caller's
 * priority and the shared mutex. Both end with the same snap check, which adopts the nearest
 * anchor when the offset lies within half a pixel of it and confirmValueChange accepts it.
 * computeTarget picks where a released drag should settle from its offset, velocity and the two
 * threshold lambdas.
 */
package unnamed

import kotlin.math.abs

class DraggableAnchorState(
    initialValue: Any?,
    val positionalThreshold: (Float) -> Float,
    val velocityThreshold: () -> Float,
    val animationSpec: MotionSpec,
    val confirmValueChange: (Any?) -> Boolean
) {
    val mutex = MutatorLock()

    val nestedScrollHandler = AnchorScrollHandler(this)

    val currentValueState = ArrayUtils.mutableState<Any?>(initialValue)

    val targetValueState = ArrayUtils.derivedState(StateLambda(this, 4))

    val offsetAnimation = ArrayUtils.derivedState(StateLambda(this, 3))

    /**
     * Starts as NaN so requireOffset can tell a read made before any offset was written.
     */
    val offsetState = TextRangeUtils.floatState(Float.NaN)

    init {
        ArrayUtils.defaultPolicy()
        StateLambda(this, 0)
        CountHolder(0)
        ValueHolder()
    }

    val velocityState = TextRangeUtils.floatState(0.0f)

    /**
     * Pending anchor of an animation; animateToAnchor sets it back to null whether the animation
     * finishes or fails.
     */
    val targetState = ArrayUtils.mutableState<Any?>(null)

    val anchorsState = ArrayUtils.mutableState(AnchorMap(emptyMap()))

    val dragState = DragScopeImpl(this)

    /**
     * Runs [block] under the mutex; afterwards, even on failure, settles on the closest anchor
     * when the offset lies within half a pixel of it and the change is confirmed.
     */
    suspend fun performDrag(priority: DragPriority, block: DragAction) {
        try {
            Scopes.runInScope(MutateBlock(priority, mutex, DragBlock(this, null, block), null))
        } finally {
            // Runs in finally, so a cancelled or failing drag still snaps. Example: offset 99.6
            // and the returned anchor at 100 differ by 0.4, so that anchor becomes current if it
            // is confirmed.
            val closest = getAnchors().closestAnchor(offsetState.floatValue)
            if (closest != null &&
                abs(offsetState.floatValue - getAnchors().positionOf(closest)) <= 0.5f &&
                confirmValueChange(closest)) {
                updateCurrentValue(closest)
            }
        }
    }

    /**
     * Returns the value the state should settle at for the given offset and velocity, starting
     * from [currentValue].
     */
    fun computeTarget(offset: Float, velocity: Float, currentValue: Any?): Any? {
        val anchors = getAnchors()
        val currentOffset = anchors.positionOf(currentValue)
        val velocityLimit = velocityThreshold()
        return when {
            // No movement from the current anchor, or a current value with no position (NaN),
            // keeps the current value.
            currentOffset == offset || currentOffset.isNaN() -> currentValue
            currentOffset < offset -> {
                // A forward velocity at or above the limit goes straight to the anchor that
                // closestAnchor(offset, true) returns; the !! requires that such an anchor exists.
                if (velocity >= velocityLimit) anchors.closestAnchor(offset, true)!!
                else {
                    val previousAnchor = anchors.closestAnchor(offset, true)!!
                    val difference = anchors.positionOf(previousAnchor) - currentOffset
                    val relativeThreshold = abs(positionalThreshold(abs(difference)))
                    // Example: current anchor at 0, next at 100, and a threshold lambda that
                    // halves its input give relativeThreshold 50 and absoluteThreshold 50. A slow
                    // release at 40 stays on the current value; one at 60 moves on.
                    val absoluteThreshold = abs(currentOffset + relativeThreshold)

                    if (offset < absoluteThreshold) currentValue else previousAnchor
                }
            }

            else -> { // currentOffset > offset
                // Backward, the velocity must be at or below the negated limit to skip the
                // positional check.
                if (velocity <= -velocityLimit) anchors.closestAnchor(offset, false)!!
                else {
                    val previousAnchor = anchors.closestAnchor(offset, false)!!
                    val difference = anchors.positionOf(previousAnchor) - currentOffset
                    val relativeThreshold = abs(positionalThreshold(abs(difference)))
                    val absoluteThreshold = abs(currentOffset - relativeThreshold)

                    // Negative offsets are compared by magnitude. Example: current at 0, previous
                    // anchor at -100, halving threshold gives 50, so -30 stays and -70 moves. With
                    // current at 100 and previous at 0, offset 70 stays and 30 moves.
                    if (offset < 0f) {
                        if (abs(offset) < absoluteThreshold) currentValue else previousAnchor
                    } else {
                        if (offset > absoluteThreshold) currentValue else previousAnchor
                    }
                }
            }
        }
    }

    fun getAnchors(): AnchorMap = anchorsState.value

    fun getOffset(): Float = offsetState.floatValue

    /**
     * The offset of the state, requiring it to be initialized before access.
     *
     * @throws [IllegalStateException] If the offset has not been initialized yet.
     */
    fun requireOffset(): Float {
        check(!getOffset().isNaN()) { "The offset was read before being initialized. Did you access the offset in a phase before layout, like effects or composition?" }
        return getOffset()
    }

    /**
     * Animates towards [value] when it is a known anchor, otherwise sets it directly.
     */
    suspend fun animateToAnchor(value: Any?, priority: DragPriority, block: AnimateAction) {
        // Values without an anchor position skip the mutex and the animation and become current at
        // once.
        if (!getAnchors().positions.containsKey(value)) {
            updateCurrentValue(value)
            return
        }
        try {
            Scopes.runInScope(MutateBlock(priority, mutex, AnimateToBlock(this, value, block, null), null))
        } finally {
            // Cleared before the snap check, so no target is left pending after any animation
            // attempt.
            updateTarget(null)
            val closest = getAnchors().closestAnchor(offsetState.floatValue)
            if (closest != null &&
                abs(offsetState.floatValue - getAnchors().positionOf(closest)) <= 0.5f &&
                confirmValueChange(closest)) {
                updateCurrentValue(closest)
            }
        }
    }

    fun updateCurrentValue(value: Any?) {
        currentValueState.value = value
    }

    fun updateTarget(value: Any?) {
        targetState.value = value
    }
}
