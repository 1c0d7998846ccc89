package unnamed

import android.content.Context
import android.net.Uri
import java.io.File
import kotlin.time.Duration
import kotlinx.coroutines.launch

/**
 * Forwards track, clip and export calls to the managers below, and releases their resources in
 * dispose.
 */
class AudioEditorViewModel : BaseViewModel(), AudioEditorApi, AudioImporter {
    val transcriptionServiceLazy =
        LazyFactory.inject(DatabaseHelper::class.java)
    var transcriptionState: ShotTimelineLoader? = null

    var isPlaying = false
    var currentTrackType: TrackType? = null
    var pendingId = 0
    var isCancelPending = false

    /**
     * One instance is shared with the record and history managers, so all three work on the same
     * track items.
     */
    val audioClipManager = TimelineTrackEditor()
    val audioRecordManager = AudioRecordManager(audioClipManager)
    val audioExportManager: AudioImporter = AudioExporter()
    val historyManager: HistoryManager =
        HistoryManager(audioClipManager, ClipSnapshotFactory(audioClipManager))

    var elapsedTime: Duration? = null

    override val videoTrackFlow: MutableFlow<*>
        get() = audioClipManager.speechTrackItemsFlow

    override val audioTrackFlow: MutableFlow<*>
        get() = audioClipManager.ttsTrackItemsFlow

    override val bgmTrackFlow: MutableFlow<*>
        get() = audioClipManager.recordTrackItemsFlow

    override val exportState: ExportProgress
        get() = audioExportManager.exportState

    override fun saveToMediaStore(
        context: Context,
        file: File,
        mimeType: String,
        flags: Int,
    ) = audioExportManager.saveToMediaStore(context, file, mimeType, flags)

    override fun exportAudio(
        context: Context,
        uri: Uri?,
        mimeType: MimeTypeEnum,
        fileName: String?,
        audioClips: List<TrackItem>,
        gain: Float,
        quality: Int
    ) = audioExportManager.exportAudio(
        context,
        uri,
        mimeType,
        fileName,
        audioClips,
        gain,
        quality
    )

    override fun containsClips(
        trackType: TrackType,
        clipIds: List<String>
    ) = audioClipManager.deleteTrackItems(trackType, clipIds)

    override fun copyClips(
        clipIds: List<String>,
        callback: ClipTransformLambda
    ) = audioClipManager.copyAudioClips(clipIds, callback)

    override fun setTrackVolume(
        trackType: TrackType,
        display: Double
    ) = audioClipManager.setTrackVolume(trackType, display)

    override fun muteTrack(trackType: TrackType) = audioClipManager.disableTrack(trackType)

    override fun clearTrack(trackType: TrackType) = audioClipManager.enableTrack(trackType)

    override fun updateTrackItem(
        trackType: TrackType,
        trackItem: TrackItem,
        mode: Boolean,
        callback: (TrackItem) -> Boolean
    ) = audioClipManager.updateTrackItem(trackType, trackItem, mode, callback)

    override fun addTrackItems(
        trackType: TrackType,
        trackItems: List<TrackItem>
    ) = audioClipManager.addTrackItems(trackType, trackItems)

    override fun getAsrSpeaker(asrSpeakerId: String): LocalSpeaker =
        audioClipManager.findSpeakerByAsrId(asrSpeakerId)

    override fun dispose() {
        // Runs on the app-wide scope, so the shutdown can finish after this view model is gone.
        AppScope.launch {
            transcriptionServiceLazy.value.shutdown()
        }

        // Release the audio mixer, if one was created
        audioClipManager.audioMixer?.let {
            MixAudioCache.release()
            MixAudioCache.release()
        }

        // Cancel every transcription task that is still running
        val recordManager = audioRecordManager
        for (taskId in recordManager.transcribingTasks) {
            AppLog.info(recordManager.logTag, "AudioRecordManager dispose transcribingTasks: $taskId")
            // The cast throws if the service is another type, and the !! throws if it has no
            // client.
            val client = (recordManager.transcriptionServiceLazy.value as DatabaseHelperImpl).client
            client!!.cancelTask(taskId) { }
        }
    }

    fun applyCommand(
        command: EditCommand,
        canRedo: Boolean
    ) = historyManager.execute(command, canRedo)

    val undoState: UndoState
        get() = historyManager.stateHolder.undoState

    val redoState: UndoState
        get() = historyManager.stateHolder.redoState

    /**
     * Ids come from unmuted tracks only, in speech, tts, record order; the list is empty when all
     * three are muted.
     */
    val allClipIds: List<String>
        get() {
            val mixConfig = audioClipManager.mixConfigFlow.value
            val clipIds = mutableListOf<String>()
            if (!mixConfig.speechMuted) {
                clipIds.addAll(audioClipManager.speechTrackItemsFlow.value.map { it.id })
            }
            if (!mixConfig.ttsMuted) {
                clipIds.addAll(audioClipManager.ttsTrackItemsFlow.value.map { it.id })
            }
            if (!mixConfig.recordMuted) {
                clipIds.addAll(audioClipManager.recordTrackItemsFlow.value.map { it.id })
            }
            return clipIds
        }

    fun cancelPendingTask() {
        // The flag is cleared even when the client is null, so each pending request gets at most
        // one cancel attempt.
        if (isCancelPending) {
            (transcriptionServiceLazy.value as DatabaseHelperImpl).client?.cancelRequest(pendingId) { }
            isCancelPending = false
        }
    }


    fun stopRecording(asrLanguage: AsrLanguage) {
        val recordManager = audioRecordManager
        val isRecording = recordManager.isRecordingFlow
        // Stop and release the recorder only while a recording is running
        if (isRecording.value as Boolean) {
            recordManager.asrLanguage = asrLanguage
            AppLog.debug(recordManager.logTag, "AudioRecordManager stopRecording")
            isRecording.setState(false)
            recordManager.audioRecord?.stop()
            recordManager.audioRecord?.release()
            // Dropping the reference keeps a released recorder from being used again.
            recordManager.audioRecord = null
            recordManager.recordingTask?.cancel()
        }
        if (isCancelPending) {
            cancelPendingTask()
        }
    }

    /**
     * Without a client, no task is submitted and no error is raised; the completion callback
     * ignores its result.
     */
    fun startTranscription(path: String, projectFolder: String, isVideoTrack: Boolean) {
        (transcriptionServiceLazy.value as DatabaseHelperImpl).client?.submitTask(
            mapOf("media_path" to path),
            if (isVideoTrack) "video_track" else "bgm_track",
            projectFolder
        ) { }
    }
}
