/*
 * Reads and writes RawProjectConfig as a JSON object with a single integer key, version, using
 * Moshi's primitive int adapter. Unknown keys are skipped on read. A missing or null version
 * raises an error rather than defaulting.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RawProjectConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RawProjectConfig>() {

    private val options: JsonReader.Options = JsonReader.Options.of("version")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "version")

    override fun fromJson(reader: JsonReader): RawProjectConfig {
            reader.beginObject()
            // Kept nullable so that a document without a version key reaches missingProperty
            // instead of silently yielding 0.
            var version: Int? = null

            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    0 -> {
                        version = intAdapter.fromJson(reader) ?: Util.unexpectedNull(
                            "version",
                            "version",
                            reader
                        ).let { throw it }
                    }
                    -1 -> {
                        reader.skipName()
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()

            return RawProjectConfig(
                version = version ?: Util.missingProperty("version", "version", reader).let { throw it })
    }

    /**
     * Writes exactly one key; a null config throws since this adapter is not null-safe on its own.
     */
    override fun toJson(writer: JsonWriter, value: RawProjectConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("version")

        intAdapter.toJson(writer, value.version)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RawProjectConfig)"
}
