/*
 * Reads and writes RawAudioClip as JSON with nine keys, choosing between two construction paths
 * when reading. Keys other than tts_voice_id, duration and rms must be present and non-null.
 * tts_voice_id may be null or absent, while duration and rms may be omitted but not null. A
 * bitmask records which of those two defaulted fields were read. If both were, the constructor is
 * called directly; otherwise Kotlin's synthetic default constructor is looked up by reflection,
 * cached, and given the mask so it fills in defaults. Writing emits all nine keys.
 */
package com.rennovel.voice.model.serialization

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RawAudioClipJsonAdapter(moshi: Moshi) : JsonAdapter<RawAudioClip>() {

    /**
     * Option indices 0 to 8 follow this key order and match the when branches in fromJson, so
     * reordering the keys means renumbering those branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "url",
            "tts_voice_id",
            "balanced_volume",
            "pitch",
            "speed",
            "volume",
            "duration",
            "rms"
        )
    /**
     * One String adapter serves both id and url.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "ttsVoiceId")
    /**
     * Shared by balanced_volume, pitch, speed, volume and rms.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "balancedVolume")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "duration")

    /**
     * Holds the reflected synthetic constructor after the first lookup so later reads skip
     * getDeclaredConstructor; volatile makes a stored value visible to other threads.
     */
    @Volatile
    private var constructorCache: Constructor<RawAudioClip>? = null

    override fun fromJson(reader: JsonReader): RawAudioClip {
        reader.beginObject()

        // Required fields start null so a key that never appears can be reported through
        // missingProperty after the loop.
        var id: String? = null
        var url: String? = null
        var ttsVoiceId: String? = null
        var balancedVolume: Double? = null
        var pitch: Double? = null
        var speed: Double? = null
        var volume: Double? = null
        // When their keys are absent, these placeholder values for duration and rms are ignored,
        // because the synthetic constructor applies the declared defaults 0 and 1.0 for any mask
        // bit still set.
        var duration: Int? = 0
        var rms: Double? = 0.0
        // All bits start set. Bit 7 (0x80) stands for duration and bit 8 (0x100) for rms, matching
        // their positions as the eighth and ninth constructor parameters, and each bit is cleared
        // once its key is read.
        var mask: Int = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: Util.unexpectedNull("id", "id", reader).let { throw it }
                }

                1 -> {
                    url = stringAdapter.fromJson(reader) ?: Util.unexpectedNull("url", "url", reader).let { throw it }
                }

                // A JSON null is accepted and leaves ttsVoiceId null, the same outcome as an
                // absent key.
                2 -> ttsVoiceId = nullableStringAdapter.fromJson(reader) // Nullable
                3 -> balancedVolume = doubleAdapter.fromJson(reader) ?: Util.unexpectedNull(
                    "balancedVolume",
                    "balanced_volume",
                    reader
                ).let { throw it }

                4 -> pitch = doubleAdapter.fromJson(reader) ?: Util.unexpectedNull("pitch", "pitch", reader).let { throw it }
                5 -> speed = doubleAdapter.fromJson(reader) ?: Util.unexpectedNull("speed", "speed", reader).let { throw it }
                6 -> volume =
                    doubleAdapter.fromJson(reader) ?: Util.unexpectedNull("volume", "volume", reader).let { throw it }
                7 -> {
                    duration = intAdapter.fromJson(reader) ?: Util.unexpectedNull("duration", "duration", reader).let { throw it }
                    mask = mask and 0x00000080.inv()
                }

                8 -> {
                    rms = doubleAdapter.fromJson(reader) ?: Util.unexpectedNull("rms", "rms", reader).let { throw it }
                    mask = mask and 0x00000100.inv()
                }

                -1 -> {
                    // Unknown names and their values are consumed so the loop moves on to the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFE7F is -1 with bits 7 and 8 cleared, so this branch runs only when both duration
        // and rms were read. Example: JSON with duration but no rms leaves mask at 0xFFFFFF7F,
        // which differs, so the reflective path runs and rms becomes 1.0.
        if (mask == 0xFFFFFE7F.toInt()) {
            // All constructor arguments are provided by the deserializer
            return RawAudioClip(
                id = id ?: Util.missingProperty("id", "id", reader).let { throw it },
                url = url ?: Util.missingProperty("url", "url", reader).let { throw it },
                ttsVoiceId = ttsVoiceId, // 允许 null
                balancedVolume = balancedVolume
                    ?: Util.missingProperty(
                        "balancedVolume",
                        "balanced_volume",
                        reader
                    ).let { throw it },
                pitch = pitch ?: Util.missingProperty("pitch", "pitch", reader).let { throw it },
                speed = speed ?: Util.missingProperty("speed", "speed", reader).let { throw it },
                volume = volume ?: Util.missingProperty("volume", "volume", reader).let { throw it },
                duration = duration!!,
                rms = rms!!
            )
        } else {
            // Reflectively invoke the synthetic constructor
            val secondaryConstructor = constructorCache ?: RawAudioClip::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, // ttsVoiceId 为 String
                Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Double::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorCache = it }

            // The arguments are the nine fields, then the int mask, then a null
            // DefaultConstructorMarker, which is the shape Kotlin's synthetic default constructor
            // takes. The parameter type list above must match this exactly or
            // getDeclaredConstructor throws, and required fields are still checked here.
            return secondaryConstructor.newInstance(
                id ?: Util.missingProperty("id", "id", reader).let { throw it },
                url ?: Util.missingProperty("url", "url", reader).let { throw it },
                ttsVoiceId, // 允许 null
                balancedVolume
                    ?: Util.missingProperty(
                        "balancedVolume",
                        "balanced_volume",
                        reader
                    ).let { throw it },
                pitch ?: Util.missingProperty("pitch", "pitch", reader).let { throw it },
                speed ?: Util.missingProperty("speed", "speed", reader).let { throw it },
                volume ?: Util.missingProperty("volume", "volume", reader).let { throw it },
                duration,
                rms,
                mask,
                null
            )
        }
    }

    /**
     * Writes all nine keys in a fixed order, including duration and rms even when they equal their
     * defaults; a null clip throws.
     */
    override fun toJson(writer: JsonWriter, value: RawAudioClip?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("tts_voice_id")
        nullableStringAdapter.toJson(writer, value.ttsVoiceId) // 写入时直接写值 (String 或 null)
        writer.name("balanced_volume")
        doubleAdapter.toJson(writer, value.balancedVolume)
        writer.name("pitch")
        doubleAdapter.toJson(writer, value.pitch)
        writer.name("speed")
        doubleAdapter.toJson(writer, value.speed)
        writer.name("volume")
        doubleAdapter.toJson(writer, value.volume)
        writer.name("duration")
        intAdapter.toJson(writer, value.duration)
        writer.name("rms")
        doubleAdapter.toJson(writer, value.rms)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RawAudioClip)"
}
