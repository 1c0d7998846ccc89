package unnamed

import com.rennovel.voice.model.serialization.RawAudioClip

/**
 * A clip on a track with its speaker. language is the recognition language of a recorded clip;
 * speakerIndex picks the speaker's colour and is -1 when the speaker has none.
 */
data class TrackItem(
    val clip: AudioClip,
    val speaker: Speaker,
    val language: AsrLanguage? = null,
    val speakerIndex: Int = -1,
) {
    val id: String get() = clip.clipId

    fun toRawAudioClip(): RawAudioClip = AudioClipMapper.toRawAudioClip(this)
}
