package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector as ValueCollector

class ExceptionTrackingCollector(
    val upstream: ValueCollector<Any?>,
    val ref: Ref.ObjectRef<Throwable>
) : ValueCollector<Any?> {
    override suspend fun emit(value: Any?) {
        try {
            upstream.emit(value)
        } catch (e: Throwable) {
            // The failure is recorded before being rethrown, so the caller can see what emit
            // threw.
            ref.element = e
            throw e
        }
    }
}
