/*
 * No-op callback returning Unit; EMPTY is a shared instance.
 */
package unnamed

class EmptyUnitLambda2(arity: Int) : () -> Unit {
    override fun invoke() = Unit

    companion object {
        val EMPTY = EmptyUnitLambda2(0)
    }
}
