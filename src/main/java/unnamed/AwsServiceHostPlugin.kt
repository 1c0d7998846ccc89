/*
 * Links Flutter's AWSServiceHost channels to an AwsServiceHostApi resolved through Koin. On attach
 * it sets handlers on the uploadFile and cancel channels, and on detach it clears them. When Koin
 * has no AwsServiceHostApi, both channels get a null handler. If the API is an AwsServiceHostImpl,
 * it also receives an AWSServiceFlutterApi for calls back into Flutter.
 */
package unnamed

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import org.koin.java.KoinJavaComponent

class AwsServiceHostPlugin: FlutterPlugin {
    /**
     * The API is resolved lazily, on the first read of value in onAttachedToEngine, and stays null
     * if Koin has no binding for it.
     */
    val awsServiceHostApi: Lazy<AwsServiceHostApi?> = KoinJavaComponent.injectOrNull(AwsServiceHostApi::class.java)

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val codec by AwsServiceHostSetup.codec
        val binaryMessenger = binding.binaryMessenger
        val api = awsServiceHostApi.value
        BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.flutter_module.AWSServiceHost.uploadFile", codec
        ).apply {
            api?.also {
                // The index tells the shared handler class which channel it serves: 0 for
                // uploadFile and 1 for cancel.
                setMessageHandler(AwsServiceHostHandler(it, 0))
            } ?: setMessageHandler(null)
        }

        BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.flutter_module.AWSServiceHost.cancel", codec
        ).apply {
            api?.also {
                setMessageHandler(AwsServiceHostHandler(it, 1))
            } ?: setMessageHandler(null)
        }

        (awsServiceHostApi.value as? AwsServiceHostImpl)?.flutterApi = AWSServiceFlutterApi(binding.binaryMessenger)
    }

    /**
     * Handlers are cleared on detach.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val codec by AwsServiceHostSetup.codec
        // Fresh channel objects are built here, but the handler belongs to the channel name on the
        // messenger, so setting null clears the handler set at attach.
        BasicMessageChannel<Any?>(
            binding.binaryMessenger,
            "dev.flutter.pigeon.flutter_module.AWSServiceHost.uploadFile", codec
        ).setMessageHandler(null)
        BasicMessageChannel<Any?>(
            binding.binaryMessenger,
            "dev.flutter.pigeon.flutter_module.AWSServiceHost.cancel", codec
        ).setMessageHandler(null)
    }
}
