/*
 * Calls the suspend block with this jj1 as its receiver and scope as its argument, dropping
 * whatever it returns.
 */
package unnamed

suspend fun jj1.invokeBlock(
    block: suspend jj1.(ActionParam) -> Any?,
    scope: ActionParam
) {
    block(scope)
}
