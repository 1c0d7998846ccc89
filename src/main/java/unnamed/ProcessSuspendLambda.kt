package unnamed

import androidx.compose.runtime.State as ObservableValue
import kotlinx.coroutines.CoroutineScope as jj1
import unnamed.ModifyBlockState as DrawerState
import unnamed.PlayerState as AudioRequest2

/** The edits of the selected block that the timeline hands on (its dispatcher), into the project. */
class ProcessSuspendLambda(
    val owner: TimelineState,
    val source: DrawerState,
    val path: String,
    val params: AudioRequest2,
    val callback: ObservableValue<List<TrackItem>>,
    val controller: AudioEditorViewModel
) : suspend (jj1) -> Unit {

    override suspend fun invoke(scope: jj1) {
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
