package unnamed

import io.flutter.plugin.common.BinaryMessenger

class BinaryMessengerHolder2(@JvmField val messenger: BinaryMessenger) {

    companion object {
        /**
         * Created on first access by the shared holder value initializer.
         */
        @JvmField
        val lazyInstance = lazy(CodecInitializer.instance)
    }
}
