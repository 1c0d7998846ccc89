/*
 * Moshi-serializable sentence with text, a list of Long values under interval, a speaker key read
 * into speakerId, and two audio clip IDs, none of them nullable.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RawSentence(
    @Json(name = "id") val id: String,
    @Json(name = "text") val text: String,
    @Json(name = "interval") val interval: List<Long>,
    @Json(name = "speaker") val speakerId: String,
    @Json(name = "audio_clip_id") val audioClipId: String,
    @Json(name = "original_audio_clip_id") val originalAudioClipId: String,
) {
    init {
        if (interval.size != 2) {
            if (interval.isNotEmpty()) {
            }
        }
    }
}
