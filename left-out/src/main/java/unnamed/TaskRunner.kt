package unnamed

/** Default for the protection handler of [launchTask]; it does nothing. */
val defaultTransform: suspend Any?.(Any?) -> Unit = {}

suspend fun ExecutionScope.launchTask(
    protection: suspend Any?.(Any?) -> Unit = defaultTransform,
    block: ((Any?) -> Unit)? = null,
) {
    withScope(ScopedSuspendLambda(this, null, null, null, block, protection))
}

/**
 * Consumes every item of each batch and keeps awaiting new batches
 * on the main target until no item is pressed any more.
 */
suspend fun TaskHost.drainPending() {
    // Each batch is consumed before it is checked, so the batch in which nothing is pressed any
    // more is consumed too.
    var batch = awaitBatch(DispatchTarget.Main)
    while (true) {
        for (item in batch.items) {
            item.consume()
        }
        if (batch.items.none { it.pressed }) {
            return
        }
        batch = awaitBatch(DispatchTarget.Main)
    }
}

/**
 * Awaits batches until every item in one of them has just gone down and
 * returns that batch's first item. With [requireFresh] an item only counts
 * when it is not consumed, was not pressed before and is pressed now.
 */
suspend fun TaskHost.awaitFirstResult(
    requireFresh: Boolean = true,
    target: DispatchTarget = DispatchTarget.Main,
): BatchItem {
    var batch = awaitBatch(target)
    while (true) {
        // One failing item is enough to wait again, so a batch is accepted only when all of its
        // items qualify.
        val retry = batch.items.any { item ->
            if (requireFresh) item.isConsumed() || item.previousPressed || !item.pressed
            else !isDownIgnoringConsumed(item)
        }
        // `any` on an empty batch is false, so an empty batch also reaches index 0.
        if (!retry) {
            return batch.items[0]
        }
        batch = awaitBatch(target)
    }
}

/**
 * Returns the first item once every item of a batch is up, or null as soon
 * as an item is consumed or leaves the bounds, here or in the final pass.
 */
suspend fun TaskHost.waitForStable(target: DispatchTarget): BatchItem? {
    while (true) {
        val batch = awaitBatch(target)
        if (batch.items.all { isUp(it) }) {
            return batch.items[0]
        }
        // Reached only while some item is still down.
        if (batch.items.any { it.isConsumed() || isOutOfBounds(it, node.boundsSize, touchPadding()) }) {
            return null
        }
        // A consumption seen in the Final pass ends the wait as well.
        val check = awaitBatch(DispatchTarget.Final)
        if (check.items.any { it.isConsumed() }) {
            return null
        }
    }
}
