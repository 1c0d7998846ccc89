/*
 * Resumes a suspended ResourceOwner.fetch call: invokeSuspend stores the result, sets the sign bit
 * of label, then calls fetch on the same owner again with null and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class DelegatingContinuation(val owner: ResourceOwner, completion: Continuation<Any?>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    var state: FontRequest? = null
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return this.owner.fetch(null, (this))
    }
}
