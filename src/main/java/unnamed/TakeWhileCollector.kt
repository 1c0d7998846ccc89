package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

class TakeWhileCollector(
    @JvmField val predicate: suspend (Any?) -> Boolean,
    @JvmField val result: Ref.ObjectRef<Any?>
) : FlowCollector<Any?> {
    /**
     * Throwing AbortFlowException stops the upstream flow; the caller reads the first match from result.element.
     */
    override suspend fun emit(value: Any?) {
        // Keeps the first matching value and aborts the collection
        if (predicate(value)) {
            result.element = value
            throw AbortFlowException(this)
        }
    }
}
