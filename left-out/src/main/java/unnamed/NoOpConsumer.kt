/*
 * A LayoutResult callback whose invoke ignores its argument entirely.
 */
package unnamed

object NoOpConsumer : (LayoutResult) -> Unit {
    override fun invoke(p1: LayoutResult) {
    }
}
