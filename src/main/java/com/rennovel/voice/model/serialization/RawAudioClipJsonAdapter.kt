package com.rennovel.voice.model.serialization

import java.lang.reflect.Constructor
import unnamed.StringUtils
import unnamed.ita
import unnamed.ja4
import unnamed.s94
import unnamed.ua4
import unnamed.zd5

class RawAudioClipJsonAdapter(moshi: zd5) : s94<RawAudioClip>() {

    /**
     * The position of each name is the branch number in a(). Constructor parameter indexes 7 and 8
     * are duration and rms, which match mask bits 0x80 and 0x100.
     */
    private val options: ita =
        ita.h(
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
     * This one adapter is shared by id and url.
     */
    private val stringAdapter: s94<String> = StringUtils.adapter(moshi, String::class.java, "id", "adapter(...)")
    private val nullableStringAdapter: s94<String?> =
        StringUtils.adapter(moshi, String::class.java, "ttsVoiceId", "adapter(...)")
    /**
     * This one adapter is shared by balanced_volume, pitch, speed, volume and rms.
     */
    private val doubleAdapter: s94<Double> =
        StringUtils.adapter(moshi, Double::class.javaPrimitiveType!!, "balancedVolume", "adapter(...)")
    private val intAdapter: s94<Int> =
        StringUtils.adapter(moshi, Int::class.javaPrimitiveType!!, "duration", "adapter(...)")

    /**
     * A race here only repeats the lookup, because both threads store an equal constructor.
     */
    @Volatile
    private var constructorCache: Constructor<RawAudioClip>? = null

    /**
     * If id, url, balanced_volume, pitch, speed or volume is missing, this throws. duration and
     * rms fall back to the class defaults.
     */
    override fun a(reader: ja4): RawAudioClip {
        reader.b()

        var id: String? = null
        var url: String? = null
        var ttsVoiceId: String? = null
        var balancedVolume: Double? = null
        var pitch: Double? = null
        var speed: Double? = null
        var volume: Double? = null
        // These starting values count only after their key is read. Otherwise the synthetic
        // constructor ignores them and uses the class default.
        var duration: Int? = 0
        var rms: Double? = 0.0
        // All bits start set, meaning every default is still needed, and each read clears its bit.
        // For example, reading only duration leaves 0xFFFFFF7F, so rms gets 1.0.
        var mask: Int = -1

        while (reader.g()) {
            when (reader.A(options)) {
                0 -> {
                    id = stringAdapter.a(reader) ?: unnamed.ar8.l("id", "id", reader).let { throw it }
                }

                1 -> {
                    url = stringAdapter.a(reader) ?: unnamed.ar8.l("url", "url", reader).let { throw it }
                }

                // Null is accepted here, so an explicit null and a missing key both leave
                // ttsVoiceId null.
                2 -> ttsVoiceId = nullableStringAdapter.a(reader) // Nullable
                3 -> balancedVolume = doubleAdapter.a(reader) ?: unnamed.ar8.l(
                    "balancedVolume",
                    "balanced_volume",
                    reader
                ).let { throw it }

                4 -> pitch = doubleAdapter.a(reader) ?: unnamed.ar8.l("pitch", "pitch", reader).let { throw it }
                5 -> speed = doubleAdapter.a(reader) ?: unnamed.ar8.l("speed", "speed", reader).let { throw it }
                6 -> volume =
                    doubleAdapter.a(reader) ?: unnamed.ar8.l("volume", "volume", reader).let { throw it }
                7 -> {
                    duration = intAdapter.a(reader) ?: unnamed.ar8.l("duration", "duration", reader).let { throw it }
                    // duration was supplied, so bit 0x80 is cleared and the constructor takes the
                    // value that was read.
                    mask = mask and 0x00000080.inv()
                }

                8 -> {
                    rms = doubleAdapter.a(reader) ?: unnamed.ar8.l("rms", "rms", reader).let { throw it }
                    mask = mask and 0x00000100.inv()
                }

                -1 -> {
                    reader.E()
                    reader.H()
                }
            }
        }
        reader.d()

        // 0xFFFFFE7F is -1 with bits 0x80 and 0x100 cleared. It means both duration and rms were
        // read, so the plain constructor applies and the !! assertions hold.
        if (mask == 0xFFFFFE7F.toInt()) {
            // All constructor arguments are provided by the deserializer
            return RawAudioClip(
                id = id ?: unnamed.ar8.f("id", "id", reader).let { throw it },
                url = url ?: unnamed.ar8.f("url", "url", reader).let { throw it },
                ttsVoiceId = ttsVoiceId, // 允许 null
                balancedVolume = balancedVolume
                    ?: unnamed.ar8.f(
                        "balancedVolume",
                        "balanced_volume",
                        reader
                    ).let { throw it },
                pitch = pitch ?: unnamed.ar8.f("pitch", "pitch", reader).let { throw it },
                speed = speed ?: unnamed.ar8.f("speed", "speed", reader).let { throw it },
                volume = volume ?: unnamed.ar8.f("volume", "volume", reader).let { throw it },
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
                Int::class.javaPrimitiveType, unnamed.ar8.c
            ).also { constructorCache = it }

            // The trailing mask tells the synthetic constructor which defaults to fill in. The
            // final null is its marker argument. Missing required fields still throw before this
            // call.
            return secondaryConstructor.newInstance(
                id ?: unnamed.ar8.f("id", "id", reader).let { throw it },
                url ?: unnamed.ar8.f("url", "url", reader).let { throw it },
                ttsVoiceId, // 允许 null
                balancedVolume
                    ?: unnamed.ar8.f(
                        "balancedVolume",
                        "balanced_volume",
                        reader
                    ).let { throw it },
                pitch ?: unnamed.ar8.f("pitch", "pitch", reader).let { throw it },
                speed ?: unnamed.ar8.f("speed", "speed", reader).let { throw it },
                volume ?: unnamed.ar8.f("volume", "volume", reader).let { throw it },
                duration,
                rms,
                mask,
                null
            )
        }
    }

    /**
     * Every key name is written in options order, including duration and rms even when they hold
     * default values.
     */
    override fun g(writer: ua4, value: RawAudioClip?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.b()
        writer.e("id")
        stringAdapter.g(writer, value.id)
        writer.e("url")
        stringAdapter.g(writer, value.url)
        writer.e("tts_voice_id")
        nullableStringAdapter.g(writer, value.ttsVoiceId) // 写入时直接写值 (String 或 null)
        writer.e("balanced_volume")
        doubleAdapter.g(writer, value.balancedVolume)
        writer.e("pitch")
        doubleAdapter.g(writer, value.pitch)
        writer.e("speed")
        doubleAdapter.g(writer, value.speed)
        writer.e("volume")
        doubleAdapter.g(writer, value.volume)
        writer.e("duration")
        intAdapter.g(writer, value.duration)
        writer.e("rms")
        doubleAdapter.g(writer, value.rms)
        writer.c()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RawAudioClip)".let { unnamed.StringUtils.checkedString(34, it, "toString(...)") }
}
