/*
 * A shared no-op callback that ignores its argument.
 */
package unnamed

object EmptyUnitLambda : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
    }
}
