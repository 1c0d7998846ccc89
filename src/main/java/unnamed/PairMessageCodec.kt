/*
 * Extends the standard Flutter message codec with two extra value types. Each one is written as a
 * one-byte tag followed by a two-element list, and read back by decoding that list and rebuilding
 * the object. All other tags and values fall through to the base codec.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

object PairMessageCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type) {
            TYPE_PAIR -> {
                val args = readValue(buffer) as? List<*>
                var value: PairValue? = null
                // If the payload is not a list, the result is null. If the list is shorter or
                // holds wrong types, the cast or index fails.
                args?.let { value = PairValue(it[0] as String, it[1] as String) }
                value
            }

            TYPE_PRESET_TEMPLATE_CONFIG -> {
                val args = readValue(buffer) as? List<*>
                var value: PresetTemplateConfig? = null
                // The standard codec sends integers that fit in 32 bits as Int, so the id is
                // widened to Long.
                args?.let { value = PresetTemplateConfig(it[0].run { if (this is Int) toLong() else this as Long }, it[1] as String) }
                value
            }

            else -> super.readValueOfType(type, buffer)
        }
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            is PairValue -> {
                stream.write(TYPE_PAIR.toInt())
                writeValue(stream, listOf(value.first, value.second))
            }

            is PresetTemplateConfig -> {
                stream.write(TYPE_PRESET_TEMPLATE_CONFIG.toInt())
                writeValue(stream, listOf(value.id, value.labelType))
            }

            else -> super.writeValue(stream, value)
        }
    }

    /**
     * Both tags must differ from every tag the base codec uses, since reads dispatch on this byte
     * alone.
     */
    private const val TYPE_PAIR: Byte = -128
    private const val TYPE_PRESET_TEMPLATE_CONFIG: Byte = -127
}
