/*
 * Calls mutate with a DelayedWork spanning the start and end values over duration, then invokes
 * onComplete if one is given.
 */
package unnamed

suspend fun AnimationOwner.animateThenCallback(
    startValue: Float,
    endValue: Float,
    duration: Float,
    onComplete: (() -> Unit)?
) {
    mutate(
        CollectArgument.Default, DelayedWork(
            startValue, endValue, duration, null,
        )
    )
    onComplete?.invoke()
}
