/*
 * Wraps the scope and listener in a SuspendTask and runs it through CoroutineRunner2's scoped
 * runner.
 */
package unnamed

internal suspend fun runSuspendTask(suspendProducerPat: ExecutionScope, block: GestureListener) {
    CoroutineRunner2.runScoped(SuspendTask(suspendProducerPat, block, null))
}
