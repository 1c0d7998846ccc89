/*
 * Runs as a suspend lambda that animates the given scroll state by one of two fixed deltas, picked
 * by useFirstDelta; the launch scope argument goes unused.
 */
package unnamed

public class AnimateScrollLambda(
    val useFirstDelta: Boolean,
    val scrollableState: ValueHolder2,
    val firstDelta: Float,
    val secondDelta: Float,
) : suspend (LaunchScope) -> Unit {
    override suspend fun invoke(scope: LaunchScope) {
        if (useFirstDelta) {
            DelayHelper.animateScroll(scrollableState, firstDelta)
        } else {
            DelayHelper.animateScroll(scrollableState, secondDelta)
        }
    }
}
