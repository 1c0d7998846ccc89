/*
 * Forwards AWS upload progress and state changes from native code to Dart over Flutter message
 * channels. Each call opens a channel on the stored messenger with the codec that all instances
 * share. It sends its arguments as a positional list and passes the reply to the callback through
 * a ChannelReplyHandler.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Native-to-Dart calls of the AWS upload (Pigeon FlutterApi `AWSServiceFlutterApi`): progress and state of an upload. */
class AWSServiceFlutterApi {
    val messenger: BinaryMessenger

    constructor(binaryMessenger: BinaryMessenger) {
        this.messenger = binaryMessenger
    }

    fun onProgress(uploadIdArg: String, bytesCurrentArg: Long, bytesTotalArg: Long, callback: (Result<Any?>) -> Unit) {
        val channelName = "dev.flutter.pigeon.flutter_module.AWSServiceFlutterApi.onProgress"
        BasicMessageChannel(messenger, channelName, codec())
            .send(listOf(uploadIdArg, bytesCurrentArg, bytesTotalArg), ChannelReplyHandler(channelName, 0, callback))
    }

    /** state is a TransferState name; error is set when it is FAILED. */
    fun onStateChanged(uploadIdArg: String, stateArg: String, errorArg: String?, callback: (Result<Any?>) -> Unit) {
        val channelName = "dev.flutter.pigeon.flutter_module.AWSServiceFlutterApi.onStateChanged"
        BasicMessageChannel(messenger, channelName, codec())
            .send(listOf(uploadIdArg, stateArg, errorArg), ChannelReplyHandler(channelName, 1, callback))
    }

    @Suppress("UNCHECKED_CAST")
    private fun codec() = lazyDefault.value as MessageCodec<Any?>

    companion object {
        // Built on first use, then shared by every instance and by both channels.
        val lazyDefault: Lazy<Any?> = lazy(CodecInitializer.instance)
    }
}
