package com.rennovel.voice.model.serialization

import java.lang.reflect.Constructor
import unnamed.ar8
import unnamed.ita
import unnamed.ja4
import unnamed.nga
import unnamed.s94
import unnamed.ua4
import unnamed.zd5

class RawTracksJsonAdapter(
  moshi: zd5
) : s94<RawTracks>() {
  private val options: ita = ita.h("speech_track",
      "tts_track",
      "record_track")

  private val rawSentenceListAdapter: s94<List<RawSentence>> =
      moshi.c(nga.s(List::class.java, RawSentence::class.java), emptySet(), "speechTracks")

  @Volatile
  private var constructorRef: Constructor<RawTracks>? = null

  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("RawTracks").append(')')
  }

  override fun a(reader: ja4): RawTracks {
    var speechTracks: List<RawSentence>? = null
    var ttsTracks: List<RawSentence>? = null
    var recordTracks: List<RawSentence>? = null
    // A set bit means "use the constructor default". Starting at -1 marks every parameter as
    // defaulted until its key is read.
    var mask = -1
    reader.b()
    while (reader.g()) {
      when (reader.A(options)) {
        -1 -> {
          reader.E()
          reader.H()
        }
        0 -> {
          // A null list under a present key throws here instead of falling back to a default.
          speechTracks = rawSentenceListAdapter.a(reader)
                  ?: throw ar8.l("speechTracks", "speech_track", reader)
        }
        1 -> {
          ttsTracks = rawSentenceListAdapter.a(reader)
                  ?: throw ar8.l("ttsTracks", "tts_track", reader)
          // Clearing bit 1 marks ttsTracks as supplied.
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          recordTracks = rawSentenceListAdapter.a(reader)
                  ?: throw ar8.l("recordTracks", "record_track", reader)
          // Clearing bit 2 marks recordTracks as supplied.
          mask = mask and 0xfffffffb.toInt()
        }
      }
    }
    reader.d()
    // -1 with bits 1 and 2 cleared is 0xfffffff9, so both optional lists were read and the plain
    // constructor applies. speechTracks has no bit and is required on both paths.
    return if (mask == 0xfffffff9.toInt()) {
      RawTracks(
              speechTracks = speechTracks ?: throw ar8.f("speechTracks", "speech_track", reader),
              ttsTracks = ttsTracks as List<RawSentence>,
              recordTracks = recordTracks as List<RawSentence>
      )
    } else {
      // Otherwise the mask goes to the defaults-aware constructor. The lookup is cached, and a
      // race only repeats it.
      val localConstructor = constructorRef ?:
          RawTracks::class.java.getDeclaredConstructor(List::class.java,
              List::class.java, List::class.java, Int::class.javaPrimitiveType, ar8.c).also { constructorRef = it }
      localConstructor.newInstance(
              speechTracks ?: throw ar8.f("speechTracks", "speech_track", reader),
          ttsTracks,
          recordTracks,
          mask,
          null
      )
    }
  }

  override fun g(writer: ua4, value_: RawTracks?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.b()
    writer.e("speech_track")
    rawSentenceListAdapter.g(writer, value_.speechTracks)
    writer.e("tts_track")
    rawSentenceListAdapter.g(writer, value_.ttsTracks)
    writer.e("record_track")
    rawSentenceListAdapter.g(writer, value_.recordTracks)
    writer.c()
  }
}
