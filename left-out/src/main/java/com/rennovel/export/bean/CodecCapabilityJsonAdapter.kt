package com.rennovel.export.bean

import java.lang.reflect.Constructor
import unnamed.JsonEmptyAnnotations
import unnamed.JsonParser
import unnamed.Strings
import unnamed.ita
import unnamed.ja4
import unnamed.s94
import unnamed.ua4

class CodecCapabilityJsonAdapter(
    moshi: JsonParser
) : s94<CodecCapability>() {
    val options: ita = ita.h("codeName", "widthRange",
        "heightRange", "bitrateRange", "frameRateRange")
    val stringAdapter: s94<String?> = Strings.adapter(moshi, String::class.java,
        "codeName", "adapter(...)")

    @Volatile
    var constructorCache: Constructor<CodecCapability>? = null

    override fun a(reader: ja4): CodecCapability? {
        var codeName: String? = null
        var widthRange: String? = null
        var heightRange: String? = null
        var bitrateRange: String? = null
        var frameRateRange: String? = null
        reader.b()
        // mask0 starts with all bits set, and each field read clears its own bit (codeName bit 0
        // through frameRateRange bit 4).
        var mask0 = -1
        while (reader.g()) {
            when (reader.A(options)) {
                0 -> {
                    codeName = stringAdapter.a(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    widthRange = stringAdapter.a(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    heightRange = stringAdapter.a(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    bitrateRange = stringAdapter.a(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    frameRateRange = stringAdapter.a(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.E()
                    reader.H()
                }
            }
        }
        reader.d()
        // If all five keys are present, mask0 equals ~0x1F and the plain constructor is used. If
        // only codeName and widthRange appear, mask0 is ~0x3, and the defaults constructor fills
        // the other three.
        return if (mask0 == 0x1F.inv()) {
            CodecCapability(codeName, widthRange, heightRange, bitrateRange, frameRateRange)
        } else {
            // The reflective defaults constructor is looked up once and cached. With @Volatile,
            // racing threads at worst look it up twice.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CodecCapability> = this.constructorCache ?:
            CodecCapability::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, JsonEmptyAnnotations.defaultConstructorMarker).also { this.constructorCache = it }
            // A key given as JSON null still clears its bit, so it is treated as supplied.
            localConstructor.newInstance(codeName, widthRange, heightRange, bitrateRange, frameRateRange, mask0, null)
        }
    }

    override fun g(writer: ua4, value_: CodecCapability?) {
        if(value_ == null) {
            // Null objects must go through a nullSafe wrapper. This adapter accepts only non-null
            // values.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.b()
        writer.e("codeName")
        stringAdapter.g(writer, value_.codeName)

        writer.e("widthRange")
        stringAdapter.g(writer, value_.widthRange)

        writer.e("heightRange")
        stringAdapter.g(writer, value_.heightRange)

        writer.e("bitrateRange")
        stringAdapter.g(writer, value_.bitrateRange)

        writer.e("frameRateRange")
        stringAdapter.g(writer, value_.frameRateRange)

        writer.c()
    }

    override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(").append("CodecCapability").append(')') }
}
