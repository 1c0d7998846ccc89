/*
 * Moshi-serializable project config holding one required integer version.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RawProjectConfig(
    @Json(name = "version") val version: Int
)
