/*
 * Computes values for DraggableAnchorState by switchingId: 0 gives progress from the current
 * anchor toward the closest one, 1 the anchors, 2 the anchors paired with the target value, and 3
 * and other ids the drag target or, when it is unset, an anchor or target derived from the offset.
 */
package unnamed

class ValueLambda(val owner: DraggableAnchorState, val switchingId: Int) :
    Function0<Any?> {
    override operator fun invoke(): Any? {
        when (this.switchingId) {
            0 -> {
                var fraction = 0.0f
                val from = owner.anchors.positionOf(owner.currentValueState.value)
                val distance = owner.anchors.positionOf(owner.closestValueState.value) - from
                val absDistance = Math.abs(distance)
                // A NaN or near-zero distance between the two anchors yields fraction 1.
                if (!absDistance.isNaN() && absDistance > 1e-06f) {
                    val progress = (owner.currentOffset() - from) / distance
                    // Progress is clamped: below 1e-6 it stays 0, above 0.999999 it becomes 1;
                    // from 0 with closest 100 and offset 25, it gives 0.25.
                    if (!(progress < 1e-06f)) {
                        fraction = if (!(progress > 0.999999f)) progress else 1.0f
                    }
                } else {
                    fraction = 1.0f
                }
                return fraction
            }

            1 -> return owner.anchors

            2 -> return owner.anchors to owner.targetValueState.value

            3 -> {
                var value = owner.dragTargetState.value
                if (value == null) {
                    val offset = owner.offsetState.floatValue
                    val isNaN = offset.isNaN()
                    val current = owner.currentValueState
                    if (!isNaN) {
                        value = current.value
                        val anchors = owner.anchors
                        val position = anchors.positionOf(value)
                        // closestAnchor is asked with true when the offset lies above the current
                        // anchor's position and false when below; a null result, a matching
                        // position or a NaN position keeps the current value.
                        if (position != offset && !position.isNaN()) {
                            if (position < offset) {
                                val anchor = anchors.closestAnchor(offset, true)
                                if (anchor != null) {
                                    value = anchor
                                }
                            } else {
                                val anchor = anchors.closestAnchor(offset, false)
                                if (anchor != null) {
                                    value = anchor
                                }
                            }
                        }
                    } else {
                        value = current.value
                    }
                }
                return value
            }
        }
        // Unlike case 3, a non-NaN offset goes to computeTarget with 0 as second argument, while a
        // NaN offset returns the current value.
        var value = owner.dragTargetState.value
        if (value == null) {
            val offset = owner.offsetState.floatValue
            val isNaN = offset.isNaN()
            val current = owner.currentValueState
            value = if (!isNaN) owner.computeTarget(offset, 0.0f, current.value) else current.value
        }
        return value
    }
}
