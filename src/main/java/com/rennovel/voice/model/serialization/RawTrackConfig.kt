/*
 * Holds a mute flag and a volume for each of four tracks, keyed speech_track, tts_track,
 * record_track and bgm_track; every field is non-null.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RawTrackConfig(
    @Json(name = "speech_track") val speechTrack: TrackConfig,
    @Json(name = "tts_track") val ttsTrack: TrackConfig,
    @Json(name = "record_track") val recordTrack: TrackConfig,
    @Json(name = "bgm_track") val bgmTrack: TrackConfig
) {
    /**
     * Its JSON adapter is RawTrackConfig_TrackConfigJsonAdapter, with an underscore marking the
     * nesting.
     */
    @JsonClass(generateAdapter = true)
    class TrackConfig(
        @Json(name = "is_muted") val muted: Boolean,
        @Json(name = "volume") val volume: Double,
    )
}
