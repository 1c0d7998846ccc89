/*
 * Saves RequestProcessor's state across suspensions: owner, session, pending request, latest
 * result and a step label. Each resume stores the result, flags the label and re-enters
 * host.process with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendContinuation3(
    @JvmField val host: RequestProcessor,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField
    var owner: RequestProcessor? = null

    @JvmField
    var session: Session? = null

    @JvmField
    var request: PendingRequest? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The raw result (value or failure) is handed to the state machine unchanged.
        this.result = result.value
        // Sets the sign bit, while the lower bits keep the step.
        label = label or Integer.MIN_VALUE
        return host.process(this)
    }
}
