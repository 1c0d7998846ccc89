/*
 * Converts RawTranscribingSentence to and from a JSON object with the keys sentence_id, status and
 * language. fromJson reads the fields in any order and skips unknown keys. It requires all three
 * fields, so a JSON null or a missing key throws a JsonDataException. toJson writes the three keys
 * in fixed order.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RawTranscribingSentenceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RawTranscribingSentence>() {
  /**
   * Positions 0, 1 and 2 are the indexes that the when in fromJson branches on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sentence_id",
      "status", "language")

  /**
   * Shared by sentenceId and languageTag, which are both plain strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "sentenceId")

  private val statusAdapter: JsonAdapter<RawTranscribingSentence.Status> =
      moshi.adapter(RawTranscribingSentence.Status::class.java, emptySet(), "status")

  override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(").append("RawTranscribingSentence").append(')')
  }

  override fun fromJson(reader: JsonReader): RawTranscribingSentence {
    var sentenceId: String? = null
    var status: RawTranscribingSentence.Status? = null
    var languageTag: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unmatched names give -1 and are skipped along with their values, so extra keys are
      // tolerated.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // If a key is repeated, its last value wins.
          sentenceId = stringAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("sentenceId", "sentence_id", reader)
        }
        1 -> {
          status = statusAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("status", "status", reader)
        }
        2 -> {
          languageTag = stringAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("languageTag", "language", reader)
        }
      }
    }
    reader.endObject()
    // The checks run in field order, so when several keys are absent the error names sentence_id
    // first.
    return RawTranscribingSentence(
            sentenceId = sentenceId ?: throw Util.missingProperty("sentenceId", "sentence_id", reader),
            status = status ?: throw Util.missingProperty("status", "status", reader),
            languageTag = languageTag ?: throw Util.missingProperty("languageTag", "language", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RawTranscribingSentence?) {
    // Null is rejected here, so callers who need null output must wrap this adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sentence_id")
    stringAdapter.toJson(writer, value_.sentenceId)
    writer.name("status")
    statusAdapter.toJson(writer, value_.status)
    writer.name("language")
    stringAdapter.toJson(writer, value_.languageTag)
    writer.endObject()
  }
}
