/*
 * Provides a function object that takes any Event and ignores it.
 */
package unnamed

object IgnoreResultFunction : Function1<Event, Unit> {
    override fun invoke(p1: Event): Unit = Unit
}
