/*
 * Holds the suspended state of SemaphoreGuardedAction.execute, which gets this object back on each
 * resume. invokeSuspend stores the incoming result and sets label's sign bit to flag a resumption
 * before re-entering execute.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class OuterCallContinuation(
    val outer: SemaphoreGuardedAction,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var state: Any? = null
    var argument: ActionLock? = null
    var result: Result<Any?> = Result.success(null)
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return outer.execute(this)
    }
}
