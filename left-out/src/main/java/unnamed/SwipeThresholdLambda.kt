/*
 * Serves as a one-argument callback in two modes fixed by the constructor: kind 0 feeds a time to
 * a SwipeTracker, and kind 1 turns an OffsetHolder's state into a packed offset. Each constructor
 * sets kind together with the receiver it stores, so invoke's casts match.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class SwipeThresholdLambda : Lambda<Any?>, (Any?) -> Any? {

    @JvmField
    val kind: Int

    @JvmField
    val amount: Float

    @JvmField
    val receiver: Any

    constructor(amount: Float, holder: OffsetHolder) : super(1) {
        kind = 1
        this.amount = amount
        receiver = holder
    }

    constructor(tracker: SwipeTracker, amount: Float) : super(1) {
        kind = 0
        receiver = tracker
        this.amount = amount
    }

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val time = (input as Number).toLong()
                val tracker = receiver as SwipeTracker
                // Once the tracker reports finished, updates stop, but the callback still returns
                // Unit.
                if (!tracker.isFinished()) {
                    tracker.update(amount, time)
                }
                return Unit
            }

            else -> {
                val density = input as DensityScope
                // The floor is amount minus 40, converted to pixels. For example, a state of 30
                // against a floor of 50 gives x 50 and y 0.
                val minimum = density.roundToPx(amount - 40)
                val holder = receiver as OffsetHolder
                val packed = IntOffsets.pack(
                    if (holder.state.intValue() >= minimum) holder.state.intValue() else minimum,
                    0
                )
                return PackedOffset(packed)
            }
        }
    }
}
