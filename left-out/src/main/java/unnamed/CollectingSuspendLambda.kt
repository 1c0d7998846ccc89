/*
 * Builds an endless TaskHost loop that awaits each Initial-pass event and passes action true when
 * it is unhandled.
 */
package unnamed

fun consumeRequests(action: (Boolean) -> Unit): suspend TaskHost.() -> Unit = {
    while (true) {
        val event = awaitEvent(EventPass.Initial)
        action(!isHandled(event))
    }
}
