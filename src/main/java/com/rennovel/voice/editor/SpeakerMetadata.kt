/*
 * Speaker data read from JSON: a required speakerId and an optional type.
 */
package com.rennovel.voice.editor

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SpeakerMetadata(
    @Json(name = "speakerId")
    val speakerId: String,
    @Json(name = "type")
    val type: String?,
)
