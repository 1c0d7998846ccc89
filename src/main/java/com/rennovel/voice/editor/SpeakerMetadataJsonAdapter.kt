/*
 * Reads and writes SpeakerMetadata as a two-key JSON object with speakerId and type. fromJson
 * scans the keys in any order, skips unknown ones and then requires speakerId. toJson always
 * writes both keys in that fixed order.
 */
package com.rennovel.voice.editor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

public class SpeakerMetadataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SpeakerMetadata>() {
    /**
     * selectName returns 0 for speakerId, 1 for type and -1 for any other key.
     */
    public val options: JsonReader.Options = JsonReader.Options.of("speakerId", "type")

    public val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "speakerId")

    public val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "type")

    public override fun fromJson(reader: JsonReader): SpeakerMetadata {
        @Suppress("NAME_SHADOWING") var reader: JsonReader = reader
        reader.beginObject()
        var speakerId: String? = null
        var type: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    speakerId = this.stringAdapter.fromJson(reader)
                    if (speakerId == null) {
                        throw Util.unexpectedNull("speakerId", "speakerId", reader)
                    }
                }
                // type accepts an explicit null and stays null when the key is absent, so it needs
                // no set flag: the constructor receives it either way.
                1 -> type = this.nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // An absent speakerId throws missingProperty only after the whole object is consumed; an
        // explicit null has already failed with unexpectedNull.
        if (speakerId == null) {
            throw Util.missingProperty("speakerId", "speakerId", reader)
        }
        return SpeakerMetadata(
            speakerId,
            type,
        )
    }

    public override fun toJson(writer: JsonWriter, value: SpeakerMetadata?): Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("speakerId")
        this.stringAdapter.toJson(writer, value.speakerId)
        writer.name("type")
        this.nullableStringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    /**
     * Capacity 37 is the exact length: 21 for the prefix, 15 for SpeakerMetadata and 1 for the
     * parenthesis.
     */
    public override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(")
        append("SpeakerMetadata")
        append(')')
    }
}
