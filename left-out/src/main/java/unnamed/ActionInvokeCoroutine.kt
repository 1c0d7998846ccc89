/*
 * Holds a host, an action and its argument, and forwards them to the host's onAction when invoked
 * as a suspending call.
 */
package unnamed

class ActionInvokeCoroutine(
    private val host: ActionHost,
    private val action: PlaybackAction,
    private val argument: Any?
) {
    suspend operator fun invoke() {
        host.onAction(action, argument)
    }
}
