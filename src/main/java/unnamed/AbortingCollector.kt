package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector as t53
import kotlinx.coroutines.flow.internal.AbortFlowException as u1

// Keeps the emitted value and stops the collection right away
class AbortingCollector(
    private val ref: Ref.ObjectRef<Any?>,
) : t53<Any?> {
    override suspend fun emit(value: Any?) {
        // Stored before throwing so the caller can read it after catching.
        ref.element = value
        throw u1(this)
    }
}
