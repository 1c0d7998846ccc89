/*
 * Cancels the channel for a consumer that stopped: a null cause cancels with no exception, a
 * CancellationException goes through unchanged, and any other throwable is wrapped in a new one.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel

// kotlinx-coroutines' cancelConsumed, moved out of ComposeUtilKt.
fun ReceiveChannel<*>.closeChannelWithCause(cause: Throwable?) {
    var exception: CancellationException? = null
    if (cause != null) {
        if (cause is CancellationException) {
            exception = cause
        }
        if (exception == null) {
            val wrapped = CancellationException("Channel was consumed, consumer had failed")
            // Keeps the consumer's original failure reachable as the wrapper's cause.
            wrapped.initCause(cause)
            exception = wrapped
        }
    }
    cancel(exception)
}
