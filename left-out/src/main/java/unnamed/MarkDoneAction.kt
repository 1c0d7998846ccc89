package unnamed

/**
 * Marks the given session state as done, then releases its handle.
 */
private suspend fun TaskScope.markDone(impl: SessionState) {
    // done is set before the handle is released.
    impl.done = true
    CoroutineRunner.release(impl.handle)
}
