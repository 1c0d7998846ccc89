/*
 * Holds a suspended call's saved state for host: owner, two arguments, the latest result and a
 * step label. Each resume stores the result, flags the label and re-enters host.execute with this
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class BillingSuspendContinuation(
    @JvmField val host: SuspendStateMachine2,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField
    var owner: SuspendStateMachine2? = null

    @JvmField
    var firstArg: Any? = null

    @JvmField
    var secondArg: Any? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The raw result (value or failure) is handed to the state machine unchanged.
        this.result = result.value
        // Sets the sign bit, while the lower bits keep the step number.
        label = label or Integer.MIN_VALUE
        return host.execute(this, null, null)
    }
}
