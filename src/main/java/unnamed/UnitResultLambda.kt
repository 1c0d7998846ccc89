/*
 * A Result callback that ignores its argument for every kind. The companion holds three shared
 * instances with kinds 0, 1 and 2.
 */
package unnamed

class UnitResultLambda(
    private val kind: Int,
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        when (kind) {
            0 -> {}
            1 -> {}
            else -> {}
        }
    }

    companion object {
        @JvmField
        val first = UnitResultLambda(0)

        @JvmField
        val second = UnitResultLambda(1)

        @JvmField
        val third = UnitResultLambda(2)
    }
}
