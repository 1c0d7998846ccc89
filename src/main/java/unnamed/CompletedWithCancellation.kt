/*
 * Holds a result together with a callback that takes a cancellation cause.
 */
package unnamed

data class CompletedWithCancellation(
    val result: Any?,
    val onCancellation: (cause: Throwable) -> Unit
) {
}
