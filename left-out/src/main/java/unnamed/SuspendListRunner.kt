/*
 * Walks the handlers in order and, for each one that has a pending event, hands that event to a
 * dispatcher together with a callback carrying the request target and the handler.
 */
package unnamed

class SuspendListRunner {
    val handlers: ObjectList<Handler2> = ObjectList(arrayOfNulls(16))

    suspend fun dispatchAll(event: RequestTarget) {
        val array = handlers.content
        val size = handlers.size
        // An empty list returns at once.
        if (size <= 0) return
        for (i in 0 until size) {
            val handler = array[i] as Handler2
            // A dispatcher provided for the key wins over the handler's own default.
            val dispatcher = handler.current(DispatcherKey.key) as EventDispatcher? ?: handler.defaultDispatcher
            val pendingEvent = handler.pendingEvent()
            if (pendingEvent != null) {
                dispatcher.dispatch(pendingEvent, HandlerCallback(0, event, handler))
            }
        }
    }
}
