/*
 * Holds a speaker read from JSON: an id, a name, an optional voice id and a list of clip ids.
 * Equality and hashing use the id only, so same-id records with different names collapse to one
 * entry in a set or map.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RawSpeaker(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "tts_voice_id") val ttsVoiceId: String?,
    @Json(name = "original_audio_clip_ids") val originalAudioClipIds: List<String>
) {
    // Speakers are identified by their id alone.
    override fun hashCode(): Int = id.hashCode()
    /**
     * The identity check returns true without comparing ids; any non-RawSpeaker, including null,
     * is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is RawSpeaker) return false
        return id == other.id
    }
}
