/*
 * Wraps a RangedTransfer as a one-argument function that clamps values to its min and max, on
 * either the input side or the output side.
 */
package unnamed

class RangeCoercer(private val owner: RangedTransfer, private val mode: Int) : Function1<Any, Any?> {

    /**
     * Both branches behave the same, because the mode choice is made inside coerce.
     */
    override fun invoke(p1: Any): Any? {
        when(this.mode) {
            0 -> {
                return coerce((p1 as Number).toDouble())
            }
            else -> {
                return coerce((p1 as Number).toDouble())
            }
        }
    }

    fun coerce(d: Double): Double? {
        return when (mode) {
            // Mode 0 clamps first and then transforms. Any other mode transforms first and then
            // clamps. With min 0 and max 10, an input of 15 reaches inputFunction as 10.
            0 -> owner.inputFunction.apply(d.coerceIn(owner.min, owner.max))
            else -> {
                val value: Double = owner.outputFunction.apply(d)
                value.coerceIn(owner.min, owner.max)
            }
        }
    }

}
