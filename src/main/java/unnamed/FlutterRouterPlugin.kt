/*
 * On attach to the Flutter engine, constructs BinaryMessengerHolder2 around the engine's binary
 * messenger; detaching does nothing.
 */
package unnamed

import io.flutter.embedding.engine.plugins.FlutterPlugin

class FlutterRouterPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val handler = HostApiHandler
        val setup = BinaryMessengerHolder2.Companion
        BinaryMessengerHolder2(binding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
