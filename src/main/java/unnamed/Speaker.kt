package unnamed

import com.rennovel.voice.model.serialization.RawSpeaker

/** Who speaks a clip. */
sealed interface Speaker {
    val id: String?
}

/** A speaker of the project's own recordings (a RawSpeaker). */
data class LocalSpeaker(override val id: String) : Speaker

/** A TTS voice, by its voice id. */
data class NamedSpeaker(override val id: String) : Speaker

/** The speaker that recognition gives a recorded clip; null until it is known. */
data class AsrSpeaker(override val id: String?) : Speaker

/** No speaker: the clip is drawn as a non-speaker block. */
object DefaultSpeaker : Speaker {
    override val id: String? = null
}

fun RawSpeaker.toSpeaker(): LocalSpeaker = LocalSpeaker(id)
