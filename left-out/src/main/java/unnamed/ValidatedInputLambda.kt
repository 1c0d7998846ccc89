/*
 * Applies an mq input only when not locked and requiresText is set, and returns whether it handled
 * the input. With an active session, the input goes through state.d and the session. Otherwise a
 * y48 built from the input's text is passed straight to onValueChange.
 */
package unnamed

class ValidatedInputLambda(
    val isLocked: Boolean,
    val requiresText: Boolean,
    val session: x48,
    extra: x87
) : Function1<mq, Boolean> {

    override fun invoke(input: mq): Boolean {
        var handled = false

        if (isLocked.not() && requiresText) {
            handled = true

            val state = session
            val inputSession = state.e
            val onValueChange = state.t

            inputSession?.let { activeSession ->
                val composition = m42()

                // Builds the new value from a fresh m42 followed by l31(input, 1), in that order.
                val newValue = state.d.a(listOf(composition, l31(input, 1)))
                activeSession.a(null, newValue)
                onValueChange(newValue)
            } ?: run {
                // No active input session: set the text directly with the cursor at its end
                val newText = input.c
                val end = newText.length
                val textFiledValue =
                    y48(newText, gs4.c(end, end))
                onValueChange(textFiledValue)
            }
        }
        // Stays false when locked or when text is not required.
        return handled
    }
}
