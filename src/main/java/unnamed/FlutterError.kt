package unnamed

import android.util.Log
import com.android.billingclient.api.BillingResult

/**
 * The error that a Pigeon channel carries: code, message and details, in that order on the wire.
 * Payments build it from a billing response code or a BillingResult.
 */
class FlutterError(
    val code: String,
    override val message: String? = null,
    val details: Any? = null,
) : Throwable() {
    constructor(code: Int, message: String?) : this(code.toString(), message)

    constructor(billingResult: BillingResult) : this(billingResult.responseCode.toString(), billingResult.debugMessage)

    companion object {
        fun create(channelName: String) =
            FlutterError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
    }
}

fun describeThrowable(th: Throwable): List<Any?> {
    // Both branches return three elements, so callers can index the list by position.
    return if (th is FlutterError) {
        val message = th.message
        listOf(th.code, message, th.details)
    } else {
        val cause: Throwable? = th.cause
        val stackTraceString: String? = Log.getStackTraceString(th)
        listOf(th.javaClass.simpleName, th.toString(), "Cause: $cause, Stacktrace: $stackTraceString")
    }
}
