package com.rennovel.voice.model.serialization

import unnamed.q94
import unnamed.v94

/**
 * The JSON key speaker maps to speakerId. No field here has a default or accepts null, so every
 * key must be present.
 */
@v94(generateAdapter = true)
class RawSentence(
    @q94(name = "id") val id: String,
    @q94(name = "text") val text: String,
    @q94(name = "interval") val interval: List<Long>,
    @q94(name = "speaker") val speakerId: String,
    @q94(name = "audio_clip_id") val audioClipId: String,
    @q94(name = "original_audio_clip_id") val originalAudioClipId: String,
) {
    init {
        if (interval.size != 2) {
            if (interval.isNotEmpty()) {
            }
        }
    }
}
