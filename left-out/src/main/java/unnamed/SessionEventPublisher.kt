/*
 * Sends each session record as a JSON-encoded event at default priority on the
 * FIREBASE_APPQUALITY_SESSION transport, getting the transport factory from the lazy provider on
 * every call.
 */
package unnamed

class SessionEventPublisher(@JvmField val transportFactoryProvider: LazyProvider) : SessionEventSink {
    fun logSessionEvent(sessionEvent: SessionRecord) {
        val transport = transportFactoryProvider.get() as TransportSourceImpl
        val transportFactory = transport
        transportFactory.newTransport("FIREBASE_APPQUALITY_SESSION",
            PayloadEncoding("json"),
            LoadErrorHandler(this, 27)).send(TransportEvent(sessionEvent, EventPriority.DEFAULT, null))
    }
}
