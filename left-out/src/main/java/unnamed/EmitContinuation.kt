/*
 * Holds the saved state of a suspended EventCollector.emit call, so that resuming the coroutine
 * re-enters emit with this continuation and its stored result, label, pending value and state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class EmitContinuation(
    @JvmField val collector: EventCollector,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    @JvmField
    var result: Any? = null

    @JvmField
    var label = 0

    @JvmField
    var pendingValue: Any? = null

    @JvmField
    var state: EmitState? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sets the sign bit of label and keeps the lower bits, so the value emit reads on re-entry
        // differs from the plain step number it stored before suspending.
        label = label or Int.MIN_VALUE
        return collector.emit(null, this)
    }
}
