package unnamed

import io.flutter.plugin.common.BinaryMessenger

class BinaryMessengerHolder {
    val messenger: BinaryMessenger

    constructor(binaryMessenger: BinaryMessenger) {
        this.messenger = binaryMessenger
    }

    companion object {
        /**
         * Built once by DefaultMessengerFactory on first access, then reused.
         */
        val lazyDefault: Lazy<Any?> = lazy(DefaultMessengerFactory())
    }
}
