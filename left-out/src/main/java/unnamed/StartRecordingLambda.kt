package unnamed

import android.content.Context

suspend fun CoroutineScope.startRecording(
    recorder: AudioEditorViewModel,
    context: Context,
    backgroundVideoPath: String,
    action: Int,
    progressCallback: AudioRequest2,
    outputPath: String?,
    recordingState: DirectionStateHolder
) {
    val selectionDuration = progressCallback.selectionDuration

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
        CoroutineRunner2.withScope(
            AudioClipLoadCoroutine(recorder, action, selectionDuration, context, null)
        )
    }

    recordingState.value = true

    val remainingMs = recorder.audioClipManager.remainingMs
    val remainingTimeFlow = remainingMs
    val remainingTimeUpdater = RemainingTimeUpdater(progressCallback, null)
    val updateRemainingTimeFlow = CoroutineRunner.onEach(remainingTimeFlow, remainingTimeUpdater)
    CoroutineRunner.launchIn(updateRemainingTimeFlow, this)
}
