/*
 * Resumption frame for ShotTimelineLoader.loadTrackConfig. On resumption it stores the result,
 * marks label and calls loadTrackConfig again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateMachineContinuation(
    val stateMachine: ShotTimelineLoader,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit of label, which marks this call as a resumption of an existing frame.
        label = label or Int.MIN_VALUE
        val invokeSuspend =
            stateMachine.loadTrackConfig(this)
        return invokeSuspend
    }
}
