package com.rennovel.voice.model.serialization

import unnamed.ar8
import unnamed.ita
import unnamed.ja4
import unnamed.s94
import unnamed.ua4
import unnamed.zd5

class RawTranscribingSentenceJsonAdapter(
  moshi: zd5
) : s94<RawTranscribingSentence>() {
  private val options: ita = ita.h("sentence_id",
      "status", "language")

  /**
   * One adapter serves both sentenceId and languageTag.
   */
  private val stringAdapter: s94<String> = moshi.c(String::class.java, emptySet(),
      "sentenceId")

  private val statusAdapter: s94<RawTranscribingSentence.Status> =
      moshi.c(RawTranscribingSentence.Status::class.java, emptySet(), "status")

  override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(").append("RawTranscribingSentence").append(')')
  }

  /**
   * All three keys are required and none has a default, so no mask is tracked.
   */
  override fun a(reader: ja4): RawTranscribingSentence {
    var sentenceId: String? = null
    var status: RawTranscribingSentence.Status? = null
    var languageTag: String? = null
    reader.b()
    while (reader.g()) {
      when (reader.A(options)) {
        -1 -> {
          reader.E()
          reader.H()
        }
        0 -> {
          // An explicit null throws at its key. A missing key throws only after the object is
          // closed.
          sentenceId = stringAdapter.a(reader)
                  ?: throw ar8.l("sentenceId", "sentence_id", reader)
        }
        1 -> {
          status = statusAdapter.a(reader)
                  ?: throw ar8.l("status", "status", reader)
        }
        2 -> {
          languageTag = stringAdapter.a(reader)
                  ?: throw ar8.l("languageTag", "language", reader)
        }
      }
    }
    reader.d()
    return RawTranscribingSentence(
            sentenceId = sentenceId ?: throw ar8.f("sentenceId", "sentence_id", reader),
            status = status ?: throw ar8.f("status", "status", reader),
            languageTag = languageTag ?: throw ar8.f("languageTag", "language", reader)
    )
  }

  override fun g(writer: ua4, value_: RawTranscribingSentence?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are always written in this fixed order, though reading accepts any order.
    writer.b()
    writer.e("sentence_id")
    stringAdapter.g(writer, value_.sentenceId)
    writer.e("status")
    statusAdapter.g(writer, value_.status)
    writer.e("language")
    stringAdapter.g(writer, value_.languageTag)
    writer.c()
  }
}
