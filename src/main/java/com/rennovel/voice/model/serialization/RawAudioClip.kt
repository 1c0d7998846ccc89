/*
 * Moshi-serializable audio clip with an ID, URL, optional TTS voice ID and four double settings;
 * duration and rms default to 0 and 1.0 when the JSON omits them.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RawAudioClip(
    @Json(name = "id") val id: String,
    @Json(name = "url") val url: String,

    // TTS 音色 ID 可为 null
    @Json(name = "tts_voice_id") val ttsVoiceId: String?,

    @Json(name = "balanced_volume") val balancedVolume: Double,
    @Json(name = "pitch") val pitch: Double,
    @Json(name = "speed") val speed: Double,
    @Json(name = "volume") val volume: Double,

    @Json(name = "duration") val duration: Int = 0,
    @Json(name = "rms") val rms: Double = 1.0
)
