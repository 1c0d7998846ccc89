/*
 * Resumes a suspended DelayHelper.animateFloat call: invokeSuspend stores the result, sets the
 * sign bit of label, and calls animateFloat again with null, 0f, null and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

class FloatContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var floatRef: Ref.FloatRef? = null
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return DelayHelper.animateFloat(null, 0.0f, null, this)
    }
}
