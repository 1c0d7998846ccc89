/*
 * Runs speech recognition of a recorded clip through the Dart side and turns the answer into
 * record-track items. transcribe checks that a project and a connected bridge exist, marks the
 * clip's id as in progress, and suspends until RecognitionResultCallback resumes it. The callback
 * parses the reply into an AsrResult and maps its sentences to items shifted to the clip's start.
 * It always resumes with a success that wraps the real outcome, which transcribe then unfolds and
 * tags with the language.
 */
package unnamed

import com.rennovel.foundation.log.Log
import com.rennovel.voice.editor.manager.record.AsrResult
import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSentence
import com.squareup.moshi.Types
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration

/** Asks the Dart side, through the voice bridge, to recognize a recorded clip. */
object AsrTranscriber {

    /**
     * The result's sentences become record-track items in [language], placed where the recorded clip starts
     * (RecognitionResultCallback); a failure is a TranscriptionException.
     */
    suspend fun transcribe(manager: AudioRecordManager, track: TrackItem, language: AsrLanguage): Result<List<TrackItem>> {
        manager.transcriptionState ?: return Result.failure(TranscriptionException("no project"))
        val listener = (manager.transcriptionServiceLazy.value as VoiceFlutterBridgeManager).listener
            ?: return Result.failure(TranscriptionException("voice bridge not connected"))
        val taskId = track.clip.clipId
        // The clip id stays in transcribingTasks only while the recognition is awaited.
        manager.transcribingTasks.add(taskId)
        val outcome = suspendCoroutine { continuation ->
            listener.startRecordRecognition(
                track.clip.file.path, manager.transcriptionState!!.shotDataSource.folder, language.langTag,
                android.os.Process.myPid().toString(), taskId, RecognitionResultCallback(continuation, manager, track)
            )
        }
        manager.transcribingTasks.remove(taskId)
        // outcome is the callback's inner Result: items get the requested language, and a failure
        // becomes a TranscriptionException with the original error as its cause.
        @Suppress("UNCHECKED_CAST")
        return outcome.fold(
            { items -> Result.success((items as List<TrackItem>).map { it.copy(language = language) }) },
            { Result.failure(TranscriptionException("recognition failed", it)) },
        )
    }
}

/**
 * The recognition's reply (CaseLambda's kind 25): its sentences as items of the recorded clip's session, shifted to
 * where the clip ([reference]) starts; the awaiting [continuation] gets them as a Result.
 */
class RecognitionResultCallback(
    private val continuation: Continuation<Result<Any?>>,
    private val session: AudioRecordManager,
    private val reference: TrackItem,
) : (Result<Any?>) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Result<Any?>) {
        val outcome = p1 as Result<*>
        // Everything in this block runs inside runCatching, so a parse error, missing state or
        // missing audio file ends as a failure instead of escaping the callback.
        val mapped: Result<Any?> = if (outcome.isSuccess) runCatching {
            val map = outcome.getOrNull() as Map<String, Any>
            val offset = reference.clip.playRange.start as Duration
            val type = Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
            val adapter = JsonHolder.parser().adapter<Map<String, Any>>(type)
            // Round-trip the raw map through JSON to obtain a typed result
            val parsed: Any? = try {
                val json = adapter.toJson(map)
                val codec = JsonHolder.parser()
                codec.adapter(AsrResult::class.java).fromJson(json)
            } catch (e: Exception) {
                Log.error(Log.Tag.Util, "Failed to serialize ${AsrResult::class.java} object to JSON: $e")
                null
            }
            // When the JSON round trip failed, parsed is null and this throws, which the
            // surrounding runCatching turns into a failure.
            val result = parsed!! as AsrResult
            val list = ArrayList<Any?>()
            for (sentence in result.sentences as Iterable<RawSentence>) {
                val clip = (result.audioClips as Iterable<*>).firstOrNull {
                    (it as RawAudioClip).id == sentence.audioClipId
                } as RawAudioClip?
                val edited = if (clip == null) {
                    // A sentence whose audio clip id matches no clip in the reply is dropped.
                    null
                } else {
                    val repository = session.transcriptionState
                        ?: throw UninitializedPropertyAccessException("lateinit property editorRepo has not been initialized")
                    val audioId = sentence.audioClipId
                    val file = repository.shotDataSource.findAudioFile(audioId)!!
                    val converted = AudioClipMapper.toSentence(sentence, clip, AsrSpeaker(sentence.speakerId), file)
                    val segment = converted.clip
                    // Shifts the segment by where the recorded clip starts: with the clip at 10 s,
                    // a sentence at 1 s..<3 s becomes 11 s..<13 s.
                    val range = segment.playRange
                    // Shift the segment's range by the offset of the reference sentence
                    converted.copy(
                        clip = segment.copy(playRange = ((range.start as Duration) + offset)..<((range.endExclusive as Duration) + offset))
                    )
                }
                if (edited != null) {
                    list.add(edited)
                }
            }
            list
        } else {
            Result.failure(outcome.exceptionOrNull()!!)
        }
        // Always resumes with success; a recognition failure travels inside mapped, so the fold in
        // transcribe sees it.
        continuation.resumeWith(Result.success(mapped))
    }
}
