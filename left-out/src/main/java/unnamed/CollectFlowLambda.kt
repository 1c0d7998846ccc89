/*
 * Collects the flow that jf6.E builds from flowProvider into a CollectCollector that shares a
 * fresh holder, scope and action.
 */
package unnamed

import kotlin.jvm.internal.Ref

class CollectFlowLambda(
    val flowProvider: () -> Any?,
    val action: suspend (Any) -> Unit
) : suspend (jj1) -> Unit {
    override suspend fun invoke(scope: jj1) {
        val lastEmitted = Ref.ObjectRef<Any?>()
        jf6.E(flowProvider).collect(CollectCollector(lastEmitted, scope, action))
    }
}
