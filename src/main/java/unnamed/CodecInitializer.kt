package unnamed

import io.flutter.plugin.common.StandardMessageCodec

/** Builds the codecs of the Pigeon channels on first use. */
object CodecInitializer {
    @JvmField
    val instance: () -> Any? = { StandardMessageCodec.INSTANCE }

    @JvmField
    val voiceCodec: () -> Any? = { StandardMessageCodec.INSTANCE }
}
