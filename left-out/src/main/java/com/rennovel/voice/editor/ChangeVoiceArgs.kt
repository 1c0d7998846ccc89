package com.rennovel.voice.editor

import com.rennovel.voice.model.serialization.RawAudioClip
import unnamed.Json
import unnamed.JsonClass

@JsonClass(generateAdapter = true)
class ChangeVoiceArgs(
    @Json(name = "sentenceId")
    val sentenceId: String,
    @Json(name = "audioClip")
    val rawAudioClip: RawAudioClip,
    @Json(name = "speaker")
    val speaker: SpeakerMetadata,
)
