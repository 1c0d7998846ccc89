/*
 * Holds a sentence id, a RawAudioClip and a SpeakerMetadata, all required, read from JSON keys
 * sentenceId, audioClip and speaker.
 */
package com.rennovel.voice.editor

import com.rennovel.voice.model.serialization.RawAudioClip
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ChangeVoiceArgs(
    @Json(name = "sentenceId")
    val sentenceId: String,
    @Json(name = "audioClip")
    val rawAudioClip: RawAudioClip,
    @Json(name = "speaker")
    val speaker: SpeakerMetadata,
)
