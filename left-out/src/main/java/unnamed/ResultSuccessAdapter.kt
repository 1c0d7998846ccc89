/*
 * Wraps a MethodChannel.Result as an OnSuccessHandler and passes each success value straight to
 * result.success.
 */
package unnamed

import io.flutter.plugin.common.MethodChannel
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * SAM adapter: MethodChannel.Result -> OnSuccessHandler.
 */
class ResultSuccessAdapter(private val result: MethodChannel.Result) :
    OnSuccessHandler, FunctionAdapter {
    override fun invokes(p1: Any?) {
        result.success(p1)
    }

    override val functionDelegate: Function<*>
        get() = result::success

    /**
     * Equality and hash follow the bound result::success reference, so two adapters wrapping the
     * same Result compare equal.
     */
    override fun equals(other: Any?): Boolean =
        if (other is OnSuccessHandler && other is FunctionAdapter) {
            functionDelegate == other.functionDelegate
        } else {
            false
        }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
