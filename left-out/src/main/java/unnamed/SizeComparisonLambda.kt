/*
 * Kind 0 tests offset above zero; other kinds test offset below maxOffset.
 */
package unnamed

class SizeComparisonLambda(val pair: MeasuredPair, val kind: Int) : () -> Boolean {
    override fun invoke(): Boolean {
        return when (kind) {
            0 -> pair.offset.get() > 0f
            else -> pair.offset.get() < pair.maxOffset.get()
        }
    }
}
