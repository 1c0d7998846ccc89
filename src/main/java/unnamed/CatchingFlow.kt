package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catchImpl

class CatchingFlow(
    val upstream: ClipFlow,
    val errorHandler: ErrorHandler
) : ClipFlow {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Any failure from upstream is handed to the handler instead of being rethrown
        val err = upstream.catchImpl(collector)
        if (err != null) {
            errorHandler.invoke(collector, err as Throwable)
        }
    }
}
