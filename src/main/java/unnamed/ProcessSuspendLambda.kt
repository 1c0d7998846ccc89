package unnamed

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import unnamed.ModifyBlockState
import unnamed.PlayerState

/** The edits of the selected block that the timeline hands on (its dispatcher), into the project. */
class ProcessSuspendLambda(
    val owner: TimelineState,
    val source: ModifyBlockState,
    val path: String,
    val params: PlayerState,
    val callback: State<List<TrackItem>>,
    val controller: AudioEditorViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Builds an EventCollector from the captured values and hands it to the owner's
        // dispatcher.
        owner.dispatcher.collect(
            TimelineEventCollector(
                source,
                path,
                params,
                callback,
                controller,
            )
        )
    }
}
