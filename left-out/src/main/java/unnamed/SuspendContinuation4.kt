/*
 * Keeps the paused state of AudioEditorController.runEdit between suspensions: the saved
 * controller, scope, edit buffer and segment, the last result and the step label. On resume it
 * calls runEdit again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendContinuation4(@JvmField val controller: AudioEditorController, `$completion`: Continuation<Any?>):
    ContinuationImpl(`$completion`) {
    @JvmField
    var savedController: AudioEditorController? = null

    @JvmField
    var scope: TaskScope? = null

    @JvmField
    var editBuffer: EditBuffer? = null

    @JvmField
    var editSegment: EditSegment? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        // Setting the sign bit keeps the step number in the low bits and lets runEdit tell a
        // resume apart from a fresh call.
        this.label = this.label or Integer.MIN_VALUE
        return AudioEditorController.runEdit(controller, null , null , this)
    }
}
