/*
 * Function that returns the boolean fixed at construction on every call.
 */
package unnamed

class BooleanConstantLambda(private val value: Boolean) : () -> Any? {
    override fun invoke(): Any? = value
}
