package unnamed

import io.flutter.embedding.engine.plugins.FlutterPlugin
import org.koin.java.KoinJavaComponent

/** Joins the voice bridge to the engine: results come in on VoiceHost, requests go out on VoiceFlutter. */
class VoiceBridgePlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val bridge = KoinJavaComponent.get<VoiceFlutterBridgeManager>(VoiceFlutterBridgeManager::class.java)
        DatabaseHelper.setUp(binding.binaryMessenger, bridge)
        bridge.listener = ProjectTaskForwarder(VoiceFlutterChannel(binding.binaryMessenger))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        DatabaseHelper.setUp(binding.binaryMessenger, null)
    }
}
