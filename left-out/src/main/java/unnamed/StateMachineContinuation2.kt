/*
 * Resumption frame for a suspending FileCache routine. Each resume stores the raw outcome in
 * result, sets the top bit of labelBits and calls runStateMachine again with this frame. The
 * file-level suppression is what allows reading Result's internal value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateMachineContinuation2(
    @JvmField val stateMachine: FileCache,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    @JvmField
    var savedOwner: FileCache? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var labelBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The state machine reads the raw, unboxed result value.
        this.result = result.value
        labelBits = labelBits or Int.MIN_VALUE
        return stateMachine.runStateMachine(this)
    }
}
