/*
 * Passes a CoroutineBlock built from tracks and 1 to the execute of the holder's current state.
 */
package unnamed

class SuspendedJobRunner(
    private val holder: CompositionStateHolder,
    private val tracks: TimelineBlockList
) {
    suspend fun run() {
        val state = holder.state
        state.execute(CoroutineBlock(tracks, 1))
    }
}
