package unnamed

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import unnamed.PlayerState

/**
 * Opens the project in [backgroundVideoPath] for the editor once (its clips, speakers and the player state's BGM go to
 * the track editor and the recorder is set up for it), then marks the editor loaded and keeps the player state's
 * remaining time. A project started by recording ([outputPath]) cancels its pending recognition on stop.
 */
suspend fun CoroutineScope.startRecording(
    recorder: AudioEditorViewModel,
    context: Context,
    backgroundVideoPath: String,
    action: Int,
    progressCallback: PlayerState,
    outputPath: String?,
    recordingState: MutableState<Boolean>
) {
    val selectionDuration = progressCallback.bgmPath

    // Only the first call builds the repo and starts the clip load; later calls only set the
    // recording flag again and attach another remaining-time collector.
    if (!recorder.isPlaying) {
        recorder.isPlaying = true
        val recordingPe = AudioSource(backgroundVideoPath)
        recorder.repo = ShotTimelineLoader(recordingPe)
        recorder.pendingId = action
        // A null outputPath, or any value other than "start_by_recording", leaves isCancelPending
        // false.
        recorder.isCancelPending = outputPath == "start_by_recording"
        coroutineScope {
            AudioClipLoadCoroutine(recorder, action, selectionDuration, context)(this)
        }
    }

    recordingState.value = true

    val remainingMs = recorder.audioClipManager.totalDurationFlow
    val remainingTimeFlow = remainingMs
    val remainingTimeUpdater = RemainingTimeUpdater(progressCallback)
    val updateRemainingTimeFlow = remainingTimeFlow.onEach { remainingTimeUpdater.update(it) }
    updateRemainingTimeFlow.launchIn(this)
}
