/*
 * Reads and writes CodecCapability JSON with Moshi, using one shared nullable String adapter for
 * all five fields. fromJson matches each name against a prebuilt options table and records in a
 * bitmask which fields appeared. It skips unknown names, then builds the object with the primary
 * constructor when all five were present, or otherwise with Kotlin's default-argument constructor,
 * which is looked up by reflection once and cached. toJson writes every field by name; whether
 * null values appear depends on the writer's serializeNulls setting.
 */
package com.rennovel.export.bean

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CodecCapabilityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CodecCapability>() {
    /**
     * selectName returns the index of a name in this list, so the order must match the when
     * branches 0 to 4.
     */
    val options: JsonReader.Options = JsonReader.Options.of("codeName", "widthRange",
        "heightRange", "bitrateRange", "frameRateRange")
    val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "codeName")

    /**
     * Concurrent parses may both look up the constructor; the result is the same either way, and
     * volatile makes a stored instance visible to other threads.
     */
    @Volatile
    var constructorCache: Constructor<CodecCapability>? = null

    override fun fromJson(reader: JsonReader): CodecCapability? {
        var codeName: String? = null
        var widthRange: String? = null
        var heightRange: String? = null
        var bitrateRange: String? = null
        var frameRateRange: String? = null
        reader.beginObject()
        // Starts with all bits set, and each field that is read clears its own bit; if only
        // codeName and bitrateRange appear, mask0 = -1 and ~0x1 and ~0x8 = ~0x9.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null still clears the bit; the field then gets null, the
                    // same value its default would give.
                    codeName = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    widthRange = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    heightRange = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    bitrateRange = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    frameRateRange = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equals ~0x1F only when all five bits were cleared, that is, when every field appeared.
        return if (mask0 == 0x1F.inv()) {
            CodecCapability(codeName, widthRange, heightRange, bitrateRange, frameRateRange)
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CodecCapability> = this.constructorCache ?:
            CodecCapability::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
            localConstructor.newInstance(codeName, widthRange, heightRange, bitrateRange, frameRateRange, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CodecCapability?) {
        if(value_ == null) {
            // Refuses null rather than writing it; nullSafe() wraps the adapter to handle nulls.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("codeName")
        stringAdapter.toJson(writer, value_.codeName)

        writer.name("widthRange")
        stringAdapter.toJson(writer, value_.widthRange)

        writer.name("heightRange")
        stringAdapter.toJson(writer, value_.heightRange)

        writer.name("bitrateRange")
        stringAdapter.toJson(writer, value_.bitrateRange)

        writer.name("frameRateRange")
        stringAdapter.toJson(writer, value_.frameRateRange)

        writer.endObject()
    }

    /**
     * A capacity of 37 fits the returned text exactly.
     */
    override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(").append("CodecCapability").append(')') }
}
