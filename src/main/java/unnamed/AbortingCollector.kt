package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

// Keeps the emitted value and stops the collection right away
class AbortingCollector(
    private val ref: Ref.ObjectRef<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Stored before throwing so the caller can read it after catching.
        ref.element = value
        throw AbortFlowException(this)
    }
}
