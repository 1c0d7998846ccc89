/*
 * Sends an analytics event to Flutter over a Pigeon BasicMessageChannel. Each saveEvent call
 * builds a new channel on the shared codec and sends the event name and parameters as a
 * two-element list. ChannelReplyHandler then hands the reply to the callback.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class ChannelLazyHolderG(
    val binaryMessenger: BinaryMessenger
) : ChannelApi {
    override fun saveEvent(
        eventNameArg: String,
        parametersArg: kotlin.collections.Map<kotlin.Any?, kotlin.Any?>?,
        callback: (Result<Any?>) -> Unit
    ) {
        val channelName =
            "dev.flutter.pigeon.analytics.AnalyticsServiceFlutter.saveEvent"
        @Suppress("UNCHECKED_CAST")
        val codec = codecLazy.value as MessageCodec<Any?>
        val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
        channel.send(
            listOf(eventNameArg, parametersArg),
            ChannelReplyHandler(channelName, 4, callback)
        )
    }
    companion object {
        /**
         * CodecInitializer.instance builds the codec once, on first use, and every channel reuses
         * it.
         */
        @JvmField
        val codecLazy: Lazy<Any?> = lazy(CodecInitializer.instance)
    }
}
