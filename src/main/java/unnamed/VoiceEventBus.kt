package unnamed

import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSentence
import kotlinx.coroutines.flow.MutableSharedFlow

/** A sentence whose voice the Dart side changed: its new clip, and the speaker for an "asr" result. */
sealed interface VoiceModified {
    val sentenceId: String
    val audioClip: RawAudioClip
    val speakerId: String?
}

data class VoiceModifiedEvent(
    override val sentenceId: String,
    override val audioClip: RawAudioClip,
    override val speakerId: String?,
    val text: String,
) : VoiceModified

data class VoiceModifiedEventSimple(
    override val sentenceId: String,
    override val audioClip: RawAudioClip,
    override val speakerId: String?,
) : VoiceModified

/** A new text-to-speech sentence with its clip. */
data class NewTtsResultEvent(val sentence: RawSentence, val audioClip: RawAudioClip, val speakerId: String?)

/** Where the voice bridge posts what the Dart side sends; the editor collects these flows. */
object VoiceEventBus {
    val sink = MutableSharedFlow<VoiceModified>(extraBufferCapacity = 64)
    val batchSink = MutableSharedFlow<ChangeList>(extraBufferCapacity = 64)
    val ttsSink = MutableSharedFlow<List<NewTtsResultEvent>>(extraBufferCapacity = 64)
}
