package unnamed

import com.rennovel.voice.editor.manager.record.AsrResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Asks the Dart side, through the voice bridge, to recognize a recorded clip. */
object AsrTranscriber {

    /**
     * The result's sentences become record-track items, placed where the recorded clip starts;
     * a sentence whose clip or audio file is missing is dropped.
     */
    suspend fun transcribe(manager: AudioRecordManager, track: TrackItem, language: AsrLanguage): Result<List<TrackItem>> {
        val repo = manager.transcriptionState ?: return Result.failure(TranscriptionException("no project"))
        val listener = (manager.transcriptionServiceLazy.value as VoiceFlutterBridgeManager).listener
            ?: return Result.failure(TranscriptionException("voice bridge not connected"))
        val taskId = track.clip.clipId
        manager.transcribingTasks.add(taskId)
        val outcome = suspendCoroutine { continuation ->
            listener.startRecordRecognition(
                track.clip.file.path, repo.shotDataSource.folder, language.langTag,
                android.os.Process.myPid().toString(), taskId
            ) { continuation.resume(it) }
        }
        manager.transcribingTasks.remove(taskId)
        return outcome.fold({ reply ->
            runCatching {
                val parser = JsonHolder.parser()
                val result = parser.adapter(AsrResult::class.java)
                    .fromJsonValue(reply) ?: throw TranscriptionException("empty recognition result")
                val offset = track.clip.playRange.start
                result.sentences.mapNotNull { sentence ->
                    val clip = result.audioClips.firstOrNull { it.id == sentence.audioClipId } ?: return@mapNotNull null
                    val file = repo.shotDataSource.findAudioFile(clip.id) ?: return@mapNotNull null
                    val item = AudioClipMapper.toSentence(sentence, clip, AsrSpeaker(sentence.speakerId), file)
                    val range = item.clip.playRange
                    item.copy(
                        clip = item.clip.copy(playRange = (range.start + offset)..<(range.endExclusive + offset)),
                        language = language,
                    )
                }
            }
        }, { Result.failure(TranscriptionException("recognition failed", it)) })
    }
}
