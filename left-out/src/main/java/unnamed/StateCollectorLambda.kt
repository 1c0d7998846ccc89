/*
 * A suspending block that collects source into a StateCollector wrapping target; the scope
 * argument is not used.
 */
package unnamed

class StateCollectorLambda(
    private val source: ChannelScope,
    private val target: SelectionState,
) : suspend (TaskScope) -> Unit {

    override suspend fun invoke(scope: TaskScope) {
        val collector = StateCollector(target, 1)
        TaskRunner.collect(source, null, collector)
    }
}
