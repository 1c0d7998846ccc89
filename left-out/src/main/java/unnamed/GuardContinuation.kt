/*
 * Holds the resume state for ComposeSupport.guard: the label, a TaskHost owner and the last
 * result. On resume it calls guard again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class GuardContinuation(
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    @JvmField var label = 0
    @JvmField var owner: TaskHost? = null
    var result: Result<Any?> = Result.success(null)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Only the sign bit is set, and the lower label bits are kept.
        this.label = this.label or Integer.MIN_VALUE
        return ComposeSupport.guard(null, this)
    }
}
