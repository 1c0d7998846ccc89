package com.rennovel.voice.model.serialization

import androidx.annotation.Keep
import unnamed.q94
import unnamed.v94

@v94(generateAdapter = true)
class RawTranscribingSentence(
  @q94(name = "sentence_id") val sentenceId: String,
  @q94(name = "status") val status: Status,
  @q94(name = "language") val languageTag: String
) {
  /**
   * Keep stops shrinking from removing or renaming these constants.
   */
  @Keep
  enum class Status {
    ongoing, failed
  }
}
