/*
 * Watches a pressed pointer until its summed movement passes the touch slop and the change is
 * consumed, then hands that change to the drag callbacks. An inner loop reads Main-pass events,
 * follows one pointer id and switches to another pressed pointer when it is released. An outer
 * loop repeats the search while the target found is not consumed. After a target is selected,
 * onProgress, onSelected and trackDrag run in that order, and trackDrag's result chooses onTrue or
 * onFalse.
 */
package unnamed

suspend fun TaskHost.clipSnapSearch(
    onFalse: () -> Unit,
    onTrue: () -> Unit,
    onProgress: (Duration2) -> Unit,
    onSelected: (PendingItem, Duration2) -> Unit,
) {
    val sourceClip: PendingItem = awaitFirstPress(false)

    var minProgress = Duration2.Zero
    var selectedTarget: PendingItem?

    // Repeat until a clip has moved past the slop distance and was consumed there
    do {
        // Cleared on each round, so a search that ends without a consumed match also ends the
        // outer loop.
        selectedTarget = null
        val direction = SnapUtils.anyDirection
        // A pointer that is already lifted skips the search, which leaves selectedTarget null and
        // ends the outer loop.
        if (!SnapUtils.isLifted(eventState.latest, sourceClip.id)) {
            val constants = configuration()

            // Mouse pointers use a scaled slop distance
            val maxSnapDistance = if (FlagUtils.matches(sourceClip.type, 2)) {
                constants.slop() * SnapUtils.mouseSlopFactor
            } else constants.slop()

            var clipId = sourceClip.id
            // Movement summed since the last slop crossing; the slop test measures this sum, not
            // single deltas.
            var targetTime = Duration2.Zero

            search@ while (true) {
                val results = awaitEvent(EventPass.Main)
                var matchedClip: PendingItem? = null
                for (pendingItem in results.changes) {
                    if (IdMatcher.matches(pendingItem.id, clipId)) {
                        matchedClip = pendingItem
                        break
                    }
                }
                // The search ends with no target when no change carries the followed id or that
                // change was consumed elsewhere.
                if (matchedClip == null || matchedClip.isConsumed()) break@search
                if (!ClipPredicates.wasReleased(matchedClip)) {
                    val dur = matchedClip.position.minus(matchedClip.previousPosition)
                    val newTarget: Duration2 = targetTime.plus(dur)
                    val distance = direction.distanceOf(newTarget)
                    if (distance < maxSnapDistance) {
                        // Below the slop, the Final pass is awaited so another handler can consume
                        // the change first, which stops the search.
                        awaitEvent(EventPass.Final)
                        targetTime = newTarget
                        if (matchedClip.isConsumed()) break@search
                    } else {
                        // The value that direction.excess derives from the slop and the summed
                        // movement is kept as minProgress for onSelected.
                        val expandedTarget = direction.excess(maxSnapDistance, newTarget)
                        matchedClip.consume()
                        minProgress = expandedTarget
                        if (matchedClip.isConsumed()) {
                            selectedTarget = matchedClip
                            break@search
                        }
                        // If consume() left the change unconsumed, the sum restarts from zero.
                        targetTime = Duration2.Zero
                    }
                } else {
                    // Follow another clip that is still pressed
                    var pressedClip: PendingItem? = null
                    // The first change in the event that is still pressed takes over the followed
                    // id, so the gesture continues.
                    for (ndx in results.changes.indices) {
                        val res = results.changes[ndx]
                        if (res.pressed) {
                            pressedClip = res
                            break
                        }
                    }
                    if (pressedClip == null) break@search
                    clipId = pressedClip.id
                }
            }
        }
    } while (selectedTarget != null && !selectedTarget.isConsumed())

    if (selectedTarget == null) return

    // onProgress gets the target's position before onSelected gets minProgress, and then trackDrag
    // follows the same id.
    onProgress(selectedTarget.position)
    onSelected(selectedTarget, minProgress)
    val callback = ProviderCallbackLambda(onSelected, 0)
    val snapSuccessful = trackDrag(selectedTarget.id, callback)
    if (!snapSuccessful) {
        onFalse()
    } else {
        onTrue()
    }
}
