/*
 * Reports an exception to a Flutter MethodChannel.Result as an error, with the exception's
 * canonical class name as the code, its localized message as the message, and no details.
 */
package unnamed

import io.flutter.plugin.common.MethodChannel

class ErrorReplyRunnable(
        val result: MethodChannel.Result,
        val exception: Exception,
        val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                result.error(exception.javaClass.canonicalName, exception.localizedMessage, null)
            }

            else -> {
                // Forward the exception
                result.error(exception.javaClass.canonicalName, exception.localizedMessage, null)
            }
        }
    }
}
