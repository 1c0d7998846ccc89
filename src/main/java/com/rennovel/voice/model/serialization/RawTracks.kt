/*
 * Holds three RawSentence lists. speech_track has no default, while tts_track and record_track
 * fall back to empty lists when not supplied.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RawTracks(
    @Json(name = "speech_track") val speechTracks: List<RawSentence>,
    @Json(name = "tts_track") val ttsTracks: List<RawSentence> = emptyList(),
    @Json(name = "record_track") val recordTracks: List<RawSentence> = emptyList()
)
