package unnamed

import io.flutter.plugin.common.BinaryMessenger

/** The router's Flutter API on the engine's messenger. */
class ChannelSetup(val binaryMessenger: BinaryMessenger) {
    companion object
}
