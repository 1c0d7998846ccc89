/*
 * Holds the state of a suspended AudioEditorController.runState call between suspensions. When
 * resumed, it stores the result, sets the sign bit of label and calls runState again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SessionContinuation(
    private val session: AudioEditorController,
    completion: Continuation<Any?>,
) : ContinuationImpl(completion) {
    var controller: AudioEditorController? = null
    var request: SessionRequest? = null
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return AudioEditorController.runState(session, this, null)
    }
}
