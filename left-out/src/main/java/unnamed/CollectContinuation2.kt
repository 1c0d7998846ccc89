/*
 * Holds the resume state for the suspending AudioRecordManager.collectTracks call. It keeps a
 * label plus the saved collector and owner, and on resume it stores the result and calls
 * collectTracks again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class CollectContinuation2(
    @JvmField val owner2: AudioRecordManager,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    @JvmField var label = 0
    @JvmField var collector: TrackItem? = null
    @JvmField var owner: AudioRecordManager? = null
    var result: Result<Any?> = Result.success(null)
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Only the sign bit is set and the lower bits stay, so label 1 becomes -2147483647.
        this.label = this.label or Integer.MIN_VALUE

        return owner2.collectTracks(null, null, this)
    }
}
