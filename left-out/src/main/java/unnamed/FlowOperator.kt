/*
 * Wraps a source ClipFlow and, on each collect, feeds it a collector chosen by operatorType, which
 * also fixes the type that transform is cast to.
 */
package unnamed

import kotlin.jvm.internal.Ref

class FlowOperator(
    private val source: ClipFlow,
    private val transform: Any,
    private val operatorType: Int
) : ClipFlow {

    override suspend fun collect(collector: ClipFlowCollector) {
        when (operatorType) {
            0 -> {
                // A fresh BooleanRef is made on every collect, so one collection's flag never
                // carries into the next; transform must be a Function2 here, or the cast throws
                // ClassCastException as collection starts.
                val dropWhileCollector = DropWhileCollector(Ref.BooleanRef(), collector, transform as Function2<Any?, Any?, Any?>)
                source.collect(dropWhileCollector)
            }
            1 -> {
                source.collect(
                    FlowCollectorWrapper(
                        3,
                        collector,
                        transform as Function2<Any?, Any?, Any?>
                    )
                )
            }
            else -> {
                // Every operatorType other than 0 and 1 ends up here, so transform must then be a
                // FlowTransform.
                source.collect(
                    FlowCollectorWrapper(
                        2,
                        collector,
                        transform as FlowTransform
                    )
                )
            }
        }
    }
}
