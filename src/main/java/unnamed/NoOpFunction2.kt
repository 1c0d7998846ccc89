/*
 * A shared no-argument function whose invocation does nothing.
 */
package unnamed

object NoOpFunction2 : () -> Unit {
    override fun invoke() {}
}
