/*
 * Resumes a suspended TaskRunner.waitForStable call: invokeSuspend stores the result, sets the
 * sign bit of label, and calls waitForStable again with two nulls and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion as Continuation<Any?>?) {
    var owner: TaskHost? = null
    var source: DispatchTarget? = null
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return TaskRunner.waitForStable(null, null, this)
    }
}
