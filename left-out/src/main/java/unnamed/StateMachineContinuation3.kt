/*
 * Holds the suspended state of CacheTaskRunner.loadEntries: request and result persist across
 * suspension, and invokeSuspend re-enters loadEntries with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateMachineContinuation3(
    @JvmField val owner: CacheTaskRunner,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    @JvmField
    var request: CacheRequest? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Keeps the raw result object, not a boxed Result
        this.result = result.value
        // Setting the sign bit keeps the low bits of label intact as the resume point.
        this.label = this.label or Int.MIN_VALUE
        return CacheTaskRunner.loadEntries(owner, null, this)
    }
}
