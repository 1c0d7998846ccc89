/*
 * Resumes a suspended CollectableFlow.collect call: invokeSuspend stores the result, sets the sign
 * bit of label, and calls collect on the same flow again with null and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FlowCollectContinuation(val flow: CollectableFlow, completion: Continuation<Any?>?) : ContinuationImpl(completion as Continuation<Any?>?) {

    var state: FlowState? = null

    var result: Any? = null

    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return this.flow.collect(null, this as Continuation<Any?>?)
    }
}
