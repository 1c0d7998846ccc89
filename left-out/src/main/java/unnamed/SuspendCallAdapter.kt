/*
 * When type is 0, returns the delegate's adaptation directly; otherwise enqueues the adapted call
 * and returns the result of a CancellableWaiter built on the caller's intercepted continuation.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted

class SuspendCallAdapter(
    retrofit: Retrofit,
    method: ServiceMethod,
    responseType: Type,
    val delegate: CallAdapter,
    val type: Int
) : CallHandler(retrofit, method, responseType) {

    public override fun adapt(call: Call, args: Array<Any?>): Any? {
        return when (type) {
            0 -> delegate.adapt(call)
            else -> {
                val adapted = delegate.adapt(call) as EnqueueableCall
                // The caller's continuation is passed as the last argument
                @Suppress("UNCHECKED_CAST")
                val continuation = args[args.size - 1] as Continuation<Any?>
                try {
                    val waiter = CancellableWaiter(1, continuation.intercepted())
                    // Cancelling the waiter also cancels the enqueued call.
                    waiter.invokeOnCancellation {
                        adapted.cancel()
                    }
                    adapted.enqueue(CallbackAdapter(waiter, 2))
                    waiter.getResult()
                } catch (e: Exception) {
                    // A failure during setup or enqueue goes, with the unintercepted continuation,
                    // to CoroutineUtils.reportExceptionSuspending, and its result is returned.
                    CoroutineUtils.reportExceptionSuspending(e, continuation)
                }
            }
        }
    }
}
