/*
 * Keeps the loop state of owner.process across suspensions, including the map iterator and the
 * current entry. When resumed, it stores the result, sets the sign bit of label and calls process
 * again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ProcessContinuation(
    private val owner: TrackFlowOwner,
    completion: Continuation<Any?>,
) : ContinuationImpl(completion) {
    var group: Map<*, *>? = null
    var entries: Iterator<*>? = null
    var key: TrackFlowKey? = null
    var item: TrackFlowItem? = null
    var lookup: Map<*, *>? = null
    var value: Any? = null
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.process(this)
    }
}
