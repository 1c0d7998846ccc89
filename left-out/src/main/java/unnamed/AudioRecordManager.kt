package unnamed

import android.content.Context
import android.media.AudioRecord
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
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * Clip edits go through audioClipManager. While a clip is being transcribed, its id is tracked in
 * pendingClipIds and transcribingClips.
 */
class AudioRecordManager(
    audioClipManager: TimelineTrackEditor
) : CoroutineScope {

    private val audioClipManager: AudioClipManager = audioClipManager
    private val scope = AppCoroutineScope.create()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val logTag: Log.Tag = Log.Tag.App
    private val _recordingState = MutableStateFlow(false)
    val recordingState: StateFlow<Boolean> = _recordingState
    private val _events = MutableSharedFlow<Throwable>(extraBufferCapacity = 1)
    val events: SharedFlow<Throwable> = _events

    private val context by LazyFactory.inject(Context::class.java)
    /**
     * Every call to insertTranscribingClip converts whatever this one fixed file holds at that
     * moment.
     */
    private val pcmFile = File(context.externalCacheDir, "recording.pcm")
    /**
     * Keeps insertion order. Maps an original clip id to the ids of the clips that replaced it
     * after transcription.
     */
    private val transcribingClips = LinkedHashMap<String, List<String>>()
    private val database by LazyFactory.inject(DatabaseHelper::class.java)
    private val pendingClipIds = ArrayList<String>()

    suspend fun insertTranscribingClip(
        range: OpenEndRange<Duration>,
        audioClipId: String,
        language: AsrLanguage
    ) {
        Logger3.i(logTag, "AudioRecordManager start insertTranscribingClip")
        // Conversion runs on IO. On failure it is logged and nothing is added to the track.
        val wavFile = runCatching {
            val source = pcmFile
            val fileName = "$audioClipId.wav"
            withContext(Dispatchers.IO) {
                WavWriter.saveAsWav(source, fileName)
            }
        }.onFailure {
            Logger3.e(logTag, "AudioRecordManager saveAsWav $audioClipId.wav failed")
        }.getOrNull() ?: return
        val transcription = TranscriptionState(UUID.randomUUID().toString(), "", true, audioClipId)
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
        val item = TrackItem(clip, TranscribingStatus(null), language = language)
        // The item is added before transcription so the clip shows on the track while
        // transcribing.
        audioClipManager.addItems(TrackType.Record, listOf(item))
        onTranscribeResult(item, language)
    }

    // Snaps the value up to the next tenth of max; max / 5 is the lowest level.
    fun nextLevel(max: Int, value: Int): Int {
        val minLevel = max / 5
        if (value > minLevel) {
            // Example with max 100: value 20 gives 20, 45 gives 50, 50 gives 60 (a value equal to
            // a level moves to the next one), and 95 gives 100.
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
        // Transcription is started from the Main dispatcher.
        return withContext(Dispatchers.Main) {
            AsrTranscriber.transcribe(track, language)
        }
    }

    suspend fun onTranscribeResult(item: TrackItem, language: AsrLanguage) {
        transcribe(item, language).onSuccess { items ->
            pendingClipIds.remove(item.clip.id)
            val clip = item.clip
            val clipId = clip.id
            // Results are applied only for clips still listed. Otherwise they are logged and
            // dropped.
            if (transcribingClips.containsKey(clipId)) {
                val current = audioClipManager.items.value.firstOrNull { it.clip.id == clipId }?.clip
                if (current != null) {
                    // With no segments, the original clip stays. Its transcribing flag is cleared,
                    // it goes idle, and index is -1.
                    if (items.isEmpty()) {
                        audioClipManager.updateItem(
                            TrackType.Record,
                            item.copy(
                                clip = current.copy(
                                    transcription = current.transcription.copy(isTranscribing = null)
                                ),
                                status = IdleStatus,
                                index = -1
                            )
                        )
                    } else {
                        // Offset, volume and speed are read from the clip now on the track, so
                        // edits made during transcription carry over to every segment.
                        val volume = current.volume
                        val speed = current.speed
                        val offset = current.offset
                        // Segments replace the clip only if it was actually removed.
                        if (audioClipManager.removeItem(TrackType.Record, clipId)) {
                            transcribingClips[clipId] = items.map { it.clip.id }
                            audioClipManager.addItems(
                                TrackType.Record,
                                items.map {
                                    it.copy(clip = it.clip.copy(offset = offset, volume = volume, speed = speed))
                                }
                            )
                        }
                    }
                }
            } else {
                Logger3.i(logTag, "AudioRecordManager transcribe onSuccess, clip($clipId) not found")
            }
        }.onFailure { error ->
            pendingClipIds.remove(item.clip.id)
            val clip = item.clip
            if (!transcribingClips.containsKey(clip.id)) {
                Logger3.i(logTag, "AudioRecordManager transcribe onFailure, clip(${clip.id}) not found")
            } else {
                val failed = TranscriptionState(UUID.randomUUID().toString(), "", false, clip.id)
                audioClipManager.updateItem(
                    TrackType.Record,
                    item.copy(clip = clip.copy(transcription = failed))
                )
                // Only TranscriptionException is reported. With one extra buffer slot, tryEmit
                // drops an error while a collector lags, and with no collector the error is lost.
                if (error is TranscriptionException) {
                    _events.tryEmit(error)
                }
            }
        }
    }

    private var clipCallback: AsrLanguage? = null
    private var recordingDuration: Duration? = null
    private var startMark: TimeSource.Monotonic.ValueTimeMark? = null
    private var stateHolder: StateHolder? = null
    private var audioRecord: AudioRecord? = null
    private var sampleRate: Int? = null
    private var recordingCallback: RecordingCallback? = null
    private var transcribeJob: Job? = null
}
