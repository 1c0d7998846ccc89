/*
 * Turns a plain block into a suspend action that runs it through the scope's runScoped.
 */
package unnamed

fun scopedBlock(block: (Any?) -> Any?): suspend (ExecutionScope) -> Unit = { scope ->
    (scope as ScopeCoroutine).runScoped(BlockInvocation(block, null))
}
