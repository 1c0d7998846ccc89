package com.rennovel.voice.model.serialization

import unnamed.StringUtils
import unnamed.ita
import unnamed.ja4
import unnamed.s94
import unnamed.ua4
import unnamed.zd5

class RawProjectConfigJsonAdapter(moshi: zd5) : s94<RawProjectConfig>() {

    private val options: ita = ita.h("version")
    private val intAdapter: s94<Int> =
        StringUtils.adapter(moshi, Int::class.javaPrimitiveType!!, "version", "adapter(...)")

    /**
     * Only version is read and other keys are skipped. If version repeats, the last value wins.
     */
    override fun a(reader: ja4): RawProjectConfig {
            reader.b()
            var version: Int? = null

            while (reader.g()) {
                when (reader.A(options)) {
                    0 -> {
                        // An explicit null is rejected here. A key that is absent throws after the
                        // loop.
                        version = intAdapter.a(reader) ?: unnamed.ar8.l(
                            "version",
                            "version",
                            reader
                        ).let { throw it }
                    }
                    -1 -> {
                        reader.E()
                        reader.H()
                    }
                }
            }
            reader.d()

            return RawProjectConfig(
                version = version ?: unnamed.ar8.f("version", "version", reader).let { throw it })
    }

    /**
     * Null input is refused. Otherwise this writes an object with the single key version.
     */
    override fun g(writer: ua4, value: RawProjectConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        writer.e("version")

        intAdapter.g(writer, value.version)
        writer.c()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RawProjectConfig)".let { unnamed.StringUtils.checkedString(38, it, "toString(...)") }
}
