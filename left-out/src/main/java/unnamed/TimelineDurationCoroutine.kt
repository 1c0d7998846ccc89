/*
 * Stores the range span divided by rate, times factor, in stateHolder; e.g. 0..100, rate 2, factor
 * 0.5 gives 25.
 */
package unnamed

class TimelineDurationCoroutine(
    val range: IntRange,
    val rate: Float,
    val factor: Float,
    val stateHolder: DirectionStateHolder<DurationValue>
) {
    fun run() {
        val f = (range.last - range.first) / rate * factor
        val na = DurationValue(f)

        stateHolder.value = na
    }
}
