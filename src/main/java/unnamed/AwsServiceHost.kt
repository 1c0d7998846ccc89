package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MessageCodec

/** Dart-to-native calls of the AWS upload (Pigeon host API `AWSServiceHost`). */
interface AwsServiceHostApi {
    /** Starts uploading the file to bucket/objectKey with Dart's temporary credentials; progress goes back through AWSServiceFlutterApi. */
    fun uploadFile(
        uploadId: String,
        filePath: String,
        bucket: String,
        objectKey: String,
        accessKeyId: String,
        secretAccessKey: String,
        sessionToken: String?,
    )

    /** False when no such upload is running. */
    fun cancel(uploadId: String): Boolean
}

object AwsServiceHostSetup {
    @Suppress("UNCHECKED_CAST")
    val codec: Lazy<MessageCodec<Any?>> = lazy { AWSServiceFlutterApi.lazyDefault.value as MessageCodec<Any?> }
}

/** Serves one AWSServiceHost channel: index 0 uploadFile, 1 cancel. */
class AwsServiceHostHandler(private val api: AwsServiceHostApi, private val index: Int) : BasicMessageChannel.MessageHandler<Any?> {
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val wrapped: List<Any?> = try {
            if (index == 0) {
                api.uploadFile(
                    args[0] as String, args[1] as String, args[2] as String, args[3] as String, args[4] as String,
                    args[5] as String, args[6] as String?,
                )
                listOf(null)
            } else {
                listOf(api.cancel(args[0] as String))
            }
        } catch (e: Throwable) {
            describeThrowable(e)
        }
        reply.reply(wrapped)
    }
}
