package unnamed

internal suspend fun TaskHost.collectLambda(owner: GestureListener) {
    val item = TaskRunner.awaitResult(this)
    owner.onDown()
    var batch = awaitEvent(DispatchTarget.Main)
    // Keeps waiting while the first item is still reported as active.
    while (batch.items.any { IdMatcher.matches(it.id, item.id) && it.active }) {
        batch = awaitEvent(DispatchTarget.Main)
    }
    // Reached only after a batch arrives with no active entry matching item's id.
    owner.onUp()
}
