/*
 * Continuation that re-enters LayoutProcessor.process on resumption, saving the resumed value and
 * flagging the label first.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class LayoutSuspendContinuation(
    val outer: LayoutProcessor,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    var owner: LayoutProcessor? = null
    var flowState: LayoutState? = null
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Result.value is internal, hence the file-level suppression; it holds the success value
        // or the failure wrapper as is.
        this.result = result.value
        // Flag the call as a resumption of the suspended function
        this.label = this.label or Integer.MIN_VALUE
        return outer.process(null, this)
    }
}
