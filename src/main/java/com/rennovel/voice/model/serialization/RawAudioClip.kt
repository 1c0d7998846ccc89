package com.rennovel.voice.model.serialization

import unnamed.q94
import unnamed.v94

/**
 * duration and rms may be missing from JSON, and then the defaults 0 and 1.0 apply. tts_voice_id
 * accepts null.
 */
@v94(generateAdapter = true)
class RawAudioClip(
    @q94(name = "id") val id: String,
    @q94(name = "url") val url: String,

    // TTS 音色 ID 可为 null
    @q94(name = "tts_voice_id") val ttsVoiceId: String?,

    @q94(name = "balanced_volume") val balancedVolume: Double,
    @q94(name = "pitch") val pitch: Double,
    @q94(name = "speed") val speed: Double,
    @q94(name = "volume") val volume: Double,

    @q94(name = "duration") val duration: Int = 0,
    @q94(name = "rms") val rms: Double = 1.0
)
