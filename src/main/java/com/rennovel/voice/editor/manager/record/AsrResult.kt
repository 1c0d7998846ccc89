/*
 * Moshi-serializable result holding a list of sentences and a list of audio clips, read from the
 * JSON keys sentences and audio_clips.
 */
package com.rennovel.voice.editor.manager.record

import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSentence
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AsrResult(
    @Json(name = "sentences") val sentences: List<RawSentence>,
    @Json(name = "audio_clips") val audioClips: List<RawAudioClip>
)
