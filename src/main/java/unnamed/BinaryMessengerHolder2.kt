package unnamed

import io.flutter.plugin.common.BinaryMessenger

/** A Pigeon Flutter API on a messenger, its codec in the companion: the router's, on the engine's messenger (FlutterRouterPlugin). */
class BinaryMessengerHolder2(@JvmField val messenger: BinaryMessenger) {

    companion object {
        /**
         * Created on first access by the shared holder value initializer.
         */
        @JvmField
        val lazyInstance = lazy(CodecInitializer.instance)
    }
}
