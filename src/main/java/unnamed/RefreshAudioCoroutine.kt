package unnamed

import android.content.Context
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import unnamed.PanelState

/** While the recording panel shows, the recorder records each take at the playhead (AudioTrackRefresher). */
class RefreshAudioCoroutine(
    val viewModel: PanelState,
    val repository: AudioEditorViewModel,
    val context: Context,
    val state: TimelineState,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val function2 =
            AudioTrackRefresher(this.repository, this.viewModel, this.context, this.state)
        // Suspends until updates completes, passing every emission to the same refresher instance.
        this.viewModel.updates.collect(function2)
    }
}

/**
 * Each time the recording panel shows, the recorder records its takes at the playhead (asking for the microphone
 * first), until the panel hides.
 */
class AudioTrackRefresher(
    private val repository: AudioEditorViewModel,
    private val panel: PanelState,
    private val context: Context,
    private val timeline: TimelineState,
) : FlowCollector<Boolean> {
    private var recording: Job? = null

    override suspend fun emit(value: Boolean) {
        recording?.cancel()
        recording = if (!value) null else CoroutineScope(currentCoroutineContext()).launch {
            ContextAction(context, 2).invoke()
            repository.audioRecordManager.collectTracks(context, timeline.getPlayhead().milliseconds)
        }
    }
}
