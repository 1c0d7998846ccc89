/*
 * A ViewModel for the audio editor that hands most of its work to helper objects: track edits go
 * to TimelineTrackEditor, export goes to AudioExporter, and undo and redo go to HistoryManager. It
 * also calls the bridge listener of the transcription service for cancellation and media metadata.
 * One audioClipManager instance is shared by the record manager, the history manager and its
 * snapshot factory, so they all read and write the same tracks. repo must be assigned before
 * observeTracks receives TTS events, because it is lateinit.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.rennovel.foundation.log.Log
import java.io.File
import androidx.lifecycle.ViewModel
import kotlin.time.Duration
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class AudioEditorViewModel : ViewModel(), AudioEditorApi, AudioImporter {
    /**
     * Resolved lazily through Koin. cancelPendingTask, startTranscription and onCleared cast the
     * value to VoiceFlutterBridgeManager, so the binding must be of that type or the cast throws
     * ClassCastException.
     */
    val transcriptionServiceLazy =
        KoinJavaComponent.inject<DatabaseHelper>(DatabaseHelper::class.java)
    /**
     * Touching this before it is set throws UninitializedPropertyAccessException, so it must be
     * assigned before a TTS event reaches observeTracks.
     */
    lateinit var repo: ShotTimelineLoader

    var isPlaying = false
    var currentTrackType: TrackType? = null
    /**
     * cancelPendingTask sends this id as a string, and only while isCancelPending is true.
     */
    var pendingId = 0
    var isCancelPending = false

    /**
     * Both the recorder and the history manager take this same instance, so their changes appear
     * in the same track flows.
     */
    val audioClipManager = TimelineTrackEditor()
    val audioRecordManager = AudioRecordManager(audioClipManager)
    val audioExportManager: AudioImporter = AudioExporter()
    val historyManager: HistoryManager =
        HistoryManager(audioClipManager, ClipSnapshotFactory(audioClipManager))

    /**
     * OpenTextToSpeechPageAction sets this to the playhead position just before it opens the
     * text-to-speech page.
     */
    var elapsedTime: Duration? = null

    override val speechTrackItemsFlow: StateFlow<List<TrackItem>>
        get() = audioClipManager.speechTrackItemsFlow

    override val ttsTrackItemsFlow: StateFlow<List<TrackItem>>
        get() = audioClipManager.ttsTrackItemsFlow

    override val recordTrackItemsFlow: StateFlow<List<TrackItem>>
        get() = audioClipManager.recordTrackItemsFlow

    override val exportState: AudioExportState
        get() = audioExportManager.exportState

    override fun getEventSink() = audioExportManager.getEventSink()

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
        audioClips: List<AudioClip>,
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

    override fun deleteTrackItems(
        trackType: TrackType,
        clipIds: List<String>
    ) = audioClipManager.deleteTrackItems(trackType, clipIds)

    override fun copyAudioClips(
        clipIds: List<String>,
        callback: (AudioClip) -> AudioClip
    ) = audioClipManager.copyAudioClips(clipIds, callback)

    override fun setTrackVolume(
        trackType: TrackType,
        display: Double
    ) = audioClipManager.setTrackVolume(trackType, display)

    override fun disableTrack(trackType: TrackType) = audioClipManager.disableTrack(trackType)

    override fun enableTrack(trackType: TrackType) = audioClipManager.enableTrack(trackType)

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

    override fun findSpeakerByAsrId(asrSpeakerId: String): LocalSpeaker? =
        audioClipManager.findSpeakerByAsrId(asrSpeakerId)

    public override fun onCleared() {
        // Release the audio mixer, if one was created
        audioClipManager.audioMixer?.let {
            MixAudioCache.release()
            MixAudioCache.release()
        }

        // Cancel every transcription task that is still running
        val recordManager = audioRecordManager
        // Each pending task id gets a cancel request with an empty callback. The reply is not
        // awaited, so the tasks may still be finishing after onCleared returns.
        for (taskId in recordManager.transcribingTasks) {
            Log.info(recordManager.logTag, "AudioRecordManager dispose transcribingTasks: $taskId")
            val client = (recordManager.transcriptionServiceLazy.value as VoiceFlutterBridgeManager).listener
            client!!.cancelRecordRecognition(taskId) { }
        }
    }

    /**
     * Applies the voice changes and new TTS sentences that the Dart side sends through the voice
     * bridge, for as long as the caller's coroutine runs. Single changes apply to the track of
     * currentTrackType.
     */
    suspend fun observeTracks() = coroutineScope {
        // Each single event or batch event is handled by a newly built handler object.
        // coroutineScope does not return while these collectors keep running.
        launch { VoiceEventBus.sink.collect { AudioTrackUpdateCoroutine(this@AudioEditorViewModel)(it) } }
        launch { VoiceEventBus.batchSink.collect { ApplyVoiceChangesSuspend(this@AudioEditorViewModel)(it) } }
        // New TTS sentences go onto the TTS track; one whose audio file is missing is dropped.
        launch {
            VoiceEventBus.ttsSink.collect { events ->
                addTrackItems(TrackType.Tts, events.mapNotNull { event ->
                    repo.createSegment(event.sentence, listOf(event.audioClip)) {
                        // If the event has no speakerId, or no speaker matches it, the segment
                        // uses DefaultSpeaker.
                        event.speakerId?.let { findSpeakerByAsrId(it) } ?: DefaultSpeaker
                    }
                })
            }
        }
    }

    fun applyCommand(
        command: EditCommand,
        canRedo: Boolean
    ) = historyManager.execute(command, canRedo)

    val undoState: StateFlow<Boolean>
        get() = historyManager.stateHolder.canUndo

    val redoState: StateFlow<Boolean>
        get() = historyManager.stateHolder.canRedo

    /**
     * A snapshot of the current flow values, taken in the order speech, TTS, record, with muted
     * tracks skipped. For example, with speech muted, two TTS items and one record item, the
     * result is the two TTS ids followed by the one record id.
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

    /**
     * The flag is cleared after one cancel request, so calling this again does nothing until the
     * flag is set again.
     */
    fun cancelPendingTask() {
        if (isCancelPending) {
            (transcriptionServiceLazy.value as VoiceFlutterBridgeManager).listener?.cancelRecordRecognition(pendingId.toString()) { }
            isCancelPending = false
        }
    }


    /** Tells the Dart side that the project's BGM is now fileName in directory. */
    fun saveBgm(fileName: String, directory: String, loop: Boolean) =
        startTranscription(File(directory, fileName).path, directory, false)

    fun stopRecording(asrLanguage: AsrLanguage) {
        val recordManager = audioRecordManager
        val isRecording = recordManager.isRecordingFlow
        // Stop and release the recorder only while a recording is running
        if (isRecording.value as Boolean) {
            recordManager.asrLanguage = asrLanguage
            Log.debug(recordManager.logTag, "AudioRecordManager stopRecording")
            // The flag is cleared before the recorder is stopped, so observers of isRecordingFlow
            // see the recording end first.
            isRecording.value = false
            recordManager.audioRecord?.stop()
            recordManager.audioRecord?.release()
            recordManager.audioRecord = null
        }
        // The pending cancel runs even when no recording was active.
        if (isCancelPending) {
            cancelPendingTask()
        }
    }

    /**
     * The ?. skips the call when the listener is null. The track key is "video_track" when
     * isVideoTrack is true, otherwise "bgm_track".
     */
    fun startTranscription(path: String, projectFolder: String, isVideoTrack: Boolean) {
        (transcriptionServiceLazy.value as VoiceFlutterBridgeManager).listener?.updateTrackMediaMetadata(
            mapOf("media_path" to path),
            if (isVideoTrack) "video_track" else "bgm_track",
            projectFolder
        ) { }
    }
}
