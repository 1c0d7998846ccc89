/*
 * Records microphone audio into a PCM cache file, turns that file into a WAV-backed clip on the
 * Record track, and replaces the clip with the items that speech recognition returns.
 * isRecordingFlow drives capture: collectTracks starts an AudioRecord when it turns true and
 * passes it to AudioRecordingLambda on an IO coroutine. insertTranscribingClip writes the WAV,
 * adds the clip and awaits onTranscribeResult, which calls transcribe. transcribingClips and
 * pendingClipIds carry per-clip state between these steps, and recognition errors are sent to
 * events.
 */
package unnamed

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.rennovel.foundation.log.Log
import java.io.File
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.ranges.OpenEndRange
import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

class AudioRecordManager(
    audioClipManager: TimelineTrackEditor
) : CoroutineScope {

    val audioClipManager: AudioEditorApi = audioClipManager
    /**
     * SupervisorJob keeps a failing child, such as a recording task, from cancelling its siblings;
     * coroutineContext delegates here, so launch inside this class uses this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    val logTag: Log.Tag = Log.Tag.App
    val isRecordingFlow = MutableStateFlow(false)
    val recordingState: StateFlow<Boolean> = isRecordingFlow
    /**
     * tryEmit never suspends; with one buffer slot, a second error sent before a collector takes
     * the first returns false and is dropped.
     */
    private val _events = MutableSharedFlow<Throwable>(extraBufferCapacity = 1)
    val events: SharedFlow<Throwable> = _events

    private val context by KoinJavaComponent.inject<Context>(Context::class.java)
    /**
     * Reading context here resolves the Koin injection as soon as the object is constructed.
     */
    private val pcmFile = File(context.externalCacheDir, "recording.pcm")
    /**
     * Maps a clip id to the ids of the items that replaced it; an empty list means its recognition
     * is still awaited.
     */
    private val transcribingClips = LinkedHashMap<String, List<String>>()
    val transcriptionServiceLazy = KoinJavaComponent.inject<DatabaseHelper>(DatabaseHelper::class.java)
    /**
     * Holds clip ids while recognition runs; transcribe adds each id and both result branches
     * remove it.
     */
    private val pendingClipIds = ArrayList<String>()

    /** The project that recordings go to (set by initAudioRecord). */
    var transcriptionState: ShotTimelineLoader? = null

    /** Ids of the recognition requests still running, for cancelling them. */
    val transcribingTasks = LinkedHashSet<String>()

    suspend fun insertTranscribingClip(
        range: OpenEndRange<Duration>,
        audioClipId: String,
        language: AsrLanguage
    ) {
        Log.info(logTag, "AudioRecordManager start insertTranscribingClip")
        // The transcriptionState!! and waveConfig accesses sit inside runCatching, so an unset
        // project, an uninitialised config or a write error only logs and returns without adding a
        // clip.
        val wavFile = runCatching {
            val source = pcmFile
            val target = transcriptionState!!.shotDataSource.audioFileOf(audioClipId)
            withContext(Dispatchers.IO) {
                WavWriter.saveAsWav(source, target, waveConfig)
            }
        }.onFailure {
            Log.error(logTag, "AudioRecordManager saveAsWav $audioClipId.wav failed")
        }.getOrNull() ?: return
        val transcription = ClipMetadata(UUID.randomUUID().toString(), "", true, audioClipId)
        // The duration is derived from the range: 2s..<5s gives 3s.
        val clip = AudioClip(
            audioClipId,
            wavFile,
            0.0,
            1.0,
            1.0,
            transcription,
            1.0,
            1.0,
            "",
            range,
            range.endExclusive - range.start
        )
        val item = TrackItem(clip, AsrSpeaker(null), language = language)
        audioClipManager.addTrackItems(TrackType.Record, listOf(item))
        // Suspends until recognition finishes and the clip is updated or replaced.
        onTranscribeResult(item, language)
    }

    /**
     * Records each time isRecordingFlow turns true, until it turns false (the view model's
     * stopRecording). The first clip starts at startAt on the timeline and each later one where
     * the last ended.
     */
    suspend fun collectTracks(context: Context, startAt: Duration) {
        // Sets the timeline position for the first clip before any recording can start.
        recordingDuration = startAt
        // StateFlow conflates repeated true values, and the audioRecord null check stops a second
        // AudioRecord while one is held; this collect never completes, so the call suspends until
        // its coroutine is cancelled.
        isRecordingFlow.collect { recording ->
            if (recording && audioRecord == null) startAudioRecord()
        }
    }

    /** In the wave format, or at 44100 Hz mono when the recording callback has to convert. */
    private fun startAudioRecord() {
        val config = waveConfig
        val rate = if (config.useEncoder) 44100 else config.sampleRate
        val channelMask = if (config.useEncoder || config.channelCount == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, rate, channelMask, config.format,
            AudioRecord.getMinBufferSize(rate, channelMask, config.format)
        )
        recordingCallback = if (config.useEncoder) AudioProcessor() else null
        audioRecord = record
        record.startRecording()
        // The mark is taken after startRecording, so elapsed time counts from when capture began.
        startMark = TimeSource.Monotonic.markNow()
        recordingTask = launch(Dispatchers.IO) {
            AudioRecordingLambda(record, this@AudioRecordManager, pcmFile, UUID.randomUUID().toString())(this)
        }
    }

    // Snaps the value up to the next tenth of max; max / 5 is the lowest level.
    fun nextLevel(max: Int, value: Int): Int {
        // With max 100: value 10 gives 20; 45 gives 50; 50 gives 60, because the comparison is
        // strict; 95 gives 100, since no level from 30 to 90 exceeds it. Levels use integer
        // division, so max 7 gives 2, 2, 3, 4, 4, 5, 6.
        val minLevel = max / 5
        if (value > minLevel) {
            for (step in 3 until 10) {
                val level = step * max / 10
                if (value < level) {
                    return level
                }
            }
            return max
        }
        return minLevel
    }

    suspend fun transcribe(track: TrackItem, language: AsrLanguage): Result<List<TrackItem>> {
        pendingClipIds.add(track.clip.clipId)
        // This entry must exist when the result comes back, or onTranscribeResult only logs.
        transcribingClips[track.clip.clipId] = emptyList()
        return withContext(Dispatchers.Main) {
            AsrTranscriber.transcribe(this@AudioRecordManager, track, language)
        }
    }

    suspend fun onTranscribeResult(item: TrackItem, language: AsrLanguage) {
        transcribe(item, language).onSuccess { items ->
            pendingClipIds.remove(item.clip.clipId)
            val clip = item.clip
            val clipId = clip.clipId
            if (transcribingClips.containsKey(clipId)) {
                // Reads the live clip so that volume, speed and pitch changed during recognition
                // are kept.
                val current = audioClipManager.recordTrackItemsFlow.value.firstOrNull { it.clip.clipId == clipId }?.clip
                if (current != null) {
                    // No recognised items: the clip stays and only its transcribing flag is
                    // cleared, with the speaker reset to DefaultSpeaker and index -1.
                    if (items.isEmpty()) {
                        audioClipManager.updateTrackItem(
                            TrackType.Record,
                            item.copy(
                                clip = current.copy(
                                    sentence = current.sentence.copy(transcribing = null)
                                ),
                                speaker = DefaultSpeaker,
                                speakerIndex = -1
                            ), false
                        ) { it.clip.clipId == clipId }
                    } else {
                        val volume = current.volume
                        val speed = current.speed
                        val offset = current.pitch
                        // New items are added only when deleting the original succeeds, so a clip
                        // that is already gone is not replaced.
                        if (audioClipManager.deleteTrackItems(TrackType.Record, listOf(clipId))) {
                            transcribingClips[clipId] = items.map { it.clip.clipId }
                            audioClipManager.addTrackItems(
                                TrackType.Record,
                                items.map {
                                    it.copy(clip = it.clip.copy(pitch = offset, volume = volume, speed = speed))
                                }
                            )
                        }
                    }
                }
            } else {
                Log.info(logTag, "AudioRecordManager transcribe onSuccess, clip($clipId) not found")
            }
        }.onFailure { error ->
            pendingClipIds.remove(item.clip.clipId)
            val clip = item.clip
            if (!transcribingClips.containsKey(clip.clipId)) {
                Log.info(logTag, "AudioRecordManager transcribe onFailure, clip(${clip.clipId}) not found")
            } else {
                val failed = ClipMetadata(UUID.randomUUID().toString(), "", false, clip.clipId)
                // Falls back to the original clip when the live one is gone; only
                // TranscriptionException errors reach events.
                audioClipManager.updateTrackItem(
                    TrackType.Record,
                    item.copy(clip = (audioClipManager.recordTrackItemsFlow.value.firstOrNull { it.clip.clipId == clip.clipId }?.clip ?: clip).copy(sentence = failed)), false
                ) { it.clip.clipId == clip.clipId }
                if (error is TranscriptionException) {
                    _events.tryEmit(error)
                }
            }
        }
    }

    var asrLanguage: AsrLanguage? = null
    var recordingDuration: Duration? = null
    var startMark: TimeSource.Monotonic.ValueTimeMark? = null
    /**
     * Must be set before startAudioRecord runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var waveConfig: StateHolder
    /**
     * While this is non-null, collectTracks starts no new recording.
     */
    var audioRecord: AudioRecord? = null
    var sampleRate: Int? = null
    var recordingCallback: AudioProcessor? = null
    var recordingTask: Job? = null
}
