/*
 * Holds the state of a suspended JumpHost.jump call as a coroutine frame; each resumption stores
 * the resumed value, flags label and calls jump again with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class JumpContinuation(
    @JvmField val owner: JumpHost,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField
    var savedState: JumpHost? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Result.value is internal, which the file-level suppressions allow reading.
        this.result = result.value
        // The sign bit marks the call as a resumption.
        this.label = this.label or Int.MIN_VALUE
        return owner.jump(this)
    }
}
