/*
 * Press callback that starts a press-interaction task. It does so only when the node is enabled
 * and has an interaction source.
 */
package unnamed

class ExportLaunchLambda(private val node: PressInputNode) : suspend (PressScope, PointerOffset) -> Unit {

    override suspend fun invoke(scope: PressScope, offset: PointerOffset) {
        if (node.enabled) {
            val interactionSource = node.interactionSource
            if (interactionSource != null) {
                withScope(PressInteractionTask(scope, offset, interactionSource, node.pressState, node.pressDelay))
            }
        }
    }
}
