/*
 * Holds the resume state for ChunkReader.read: the label and a saved argument. On resume it stores
 * the result and calls read again with null and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResumeContinuation(
    @JvmField val owner: ChunkReader,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    @JvmField var label = 0
    @JvmField var argument: Any? = null
    var result: Result<Any?> = Result.success(null)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE

        // read's return value, a result or a suspension marker, is returned unchanged.
        return owner.read(null, this)
    }
}
