/*
 * Marks the coordinator done, then cancels its scope through CoroutineRunner.
 */
package unnamed

class ClearFlagSuspend(
    private val target: ReconnectCoordinator,
) {
    suspend operator fun invoke() {
        target.isDone = true
        CoroutineRunner.cancel(
            target.scope
        )
    }
}
