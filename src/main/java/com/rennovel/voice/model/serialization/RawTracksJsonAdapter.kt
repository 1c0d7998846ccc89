/*
 * Converts RawTracks to and from a JSON object whose speech_track, tts_track and record_track keys
 * each hold a RawSentence list, all handled by one shared list adapter. fromJson gathers the keys
 * that are present and skips unknown ones. It then builds RawTracks directly, or, when an optional
 * key is absent, through a reflective constructor that it caches. toJson always writes all three
 * keys in fixed order.
 */
package com.rennovel.voice.model.serialization

import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RawTracksJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RawTracks>() {
  /**
   * Name positions are the indexes that the when in fromJson matches: 0 is speech, 1 is tts and 2
   * is record.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("speech_track",
      "tts_track",
      "record_track")

  private val rawSentenceListAdapter: JsonAdapter<List<RawSentence>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RawSentence::class.java), emptySet(), "speechTracks")

  /**
   * Volatile lets a constructor cached by one thread be seen by other threads that read this
   * field.
   */
  @Volatile
  private var constructorRef: Constructor<RawTracks>? = null

  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("RawTracks").append(')')
  }

  override fun fromJson(reader: JsonReader): RawTracks {
    var speechTracks: List<RawSentence>? = null
    var ttsTracks: List<RawSentence>? = null
    var recordTracks: List<RawSentence>? = null
    // Each set bit marks a parameter that should take its default: bit 1 is ttsTracks and bit 2 is
    // recordTracks. Bit 0 stays set because a missing speech_track throws instead.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A repeated key overwrites the earlier list, and an explicit JSON null throws instead
          // of being stored.
          speechTracks = rawSentenceListAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("speechTracks", "speech_track", reader)
        }
        1 -> {
          ttsTracks = rawSentenceListAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("ttsTracks", "tts_track", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          recordTracks = rawSentenceListAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("recordTracks", "record_track", reader)
          mask = mask and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 is -1 with bits 1 and 2 cleared, so both optional keys were read and the casts
    // below hold.
    return if (mask == 0xfffffff9.toInt()) {
      RawTracks(
              speechTracks = speechTracks ?: throw Util.missingProperty("speechTracks", "speech_track", reader),
              ttsTracks = ttsTracks as List<RawSentence>,
              recordTracks = recordTracks as List<RawSentence>
      )
    } else {
      // For example, if only tts_track is read, the mask is 0xfffffffd. Bit 2 stays set, so the
      // constructor uses the default for recordTracks instead of the null passed for it.
      val localConstructor = constructorRef ?:
          RawTracks::class.java.getDeclaredConstructor(List::class.java,
              List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      localConstructor.newInstance(
              speechTracks ?: throw Util.missingProperty("speechTracks", "speech_track", reader),
          ttsTracks,
          recordTracks,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RawTracks?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("speech_track")
    rawSentenceListAdapter.toJson(writer, value_.speechTracks)
    writer.name("tts_track")
    rawSentenceListAdapter.toJson(writer, value_.ttsTracks)
    writer.name("record_track")
    rawSentenceListAdapter.toJson(writer, value_.recordTracks)
    writer.endObject()
  }
}
