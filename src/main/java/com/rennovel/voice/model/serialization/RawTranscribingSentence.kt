/*
 * Holds a sentence ID, a status and a language tag, mapped to the JSON keys sentence_id, status
 * and language, and all three are required.
 */
package com.rennovel.voice.model.serialization

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RawTranscribingSentence(
  @Json(name = "sentence_id") val sentenceId: String,
  @Json(name = "status") val status: Status,
  @Json(name = "language") val languageTag: String
) {
  @Keep
  enum class Status {
    ongoing, failed
  }
}
