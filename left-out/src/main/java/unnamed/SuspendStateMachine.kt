/*
 * Continuation object for AudioEditorController.runPipeline: invokeSuspend stores the incoming
 * result, sets the sign bit of state and calls runPipeline again with this object. The spilled
 * fields hold owner, scope and source values.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendStateMachine(
    val owner: AudioEditorController,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any?= null
    var state = 0
    var spilledOwner: AudioEditorController ?= null
    var spilledScope: TaskScope ?= null
    var spilledSource: SuspendCallback ?= null
    public override fun invokeSuspend(input: Result<Any?>): Any? {
        result = input
        state = state or Int.MIN_VALUE
        return AudioEditorController.runPipeline(owner, null, null, this)
    }

}
