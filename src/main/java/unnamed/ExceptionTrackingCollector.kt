/*
 * Wraps a collector. When its emit throws, the exception is stored in the shared ref and then
 * rethrown, so whoever holds ref can see what the wrapped collector threw.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ExceptionTrackingCollector(
    val upstream: FlowCollector<Any?>,
    val ref: Ref.ObjectRef<Throwable>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        try {
            upstream.emit(value)
        } catch (e: Throwable) {
            ref.element = e
            throw e
        }
    }
}
