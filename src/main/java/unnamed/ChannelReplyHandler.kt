/*
 * Turns a raw reply from a Flutter BasicMessageChannel into a Result and hands it to callback,
 * with kind choosing how the reply is read. A reply is expected to be a List. A List with more
 * than one entry becomes a FlutterError. A List with fewer entries yields either the returned
 * value or Unit. Any reply that is not a List becomes a connection error naming channelName. Each
 * branch calls callback once, unless a cast throws first.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import unnamed.FlutterError

/**
 * One instance serves one reply on one channel. kind must match the return type the caller
 * expects, since any value outside 0 to 11 falls through to the Map branch.
 */
class ChannelReplyHandler(
  val channelName: String,
  val kind: Int,
  val callback: (Result<Any?>) -> Unit
) : BasicMessageChannel.Reply<Any?> {
  // A reply list with more than one entry carries an error as code, message and details.
  override fun reply(message: kotlin.Any?) {
    // The branches differ only in what a short reply produces and in how the error is built when
    // the reply is not a List.
    when (kind) {
      0 -> {
        if (message is List<*>) {
          if (message.size > 1) {
            // For listOf("bad-arg", "Missing id", null), the failure carries code bad-arg, message
            // Missing id and null details.
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else {
            // This is a void result. A one-entry List or an empty List counts as success, and its
            // entries are never read.
            callback(Result.success(Unit))
          }
        } else {
          // Kinds 0, 1, 5 and 6 build this channel-error inline, with empty details.
          callback(Result.failure(FlutterError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "")))
        }
      }
      1 -> {
        if (message is List<*>) {
          if (message.size > 1) {
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else {
            callback(Result.success(Unit))
          }
        } else {
          callback(Result.failure(FlutterError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "")))
        }
      }
      2 -> {
        if (message is List<*>) {
          if (message.size > 1) {
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else {
            callback(Result.success(Unit))
          }
        } else {
          // Kinds 2, 3, 4, 7 to 11 and the fallback build their connection error with
          // FlutterError.create from channelName instead.
          callback(Result.failure(FlutterError.create(channelName)))
        }
      }
      3 -> {
        if (message is List<*>) {
          if (message.size > 1) {
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else {
            callback(Result.success(Unit))
          }
        } else {
          callback(Result.failure(FlutterError.create(channelName)))
        }
      }
      4 -> {
        if (message is List<*>) {
          if (message.size > 1) {
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else {
            // This is a nullable Boolean: listOf(null) gives success(null) and listOf(true) gives
            // success(true). Because message[0] is read, the reply needs at least one entry.
            callback(Result.success((message[0] as Boolean?)))
          }
        } else {
          callback(Result.failure(FlutterError.create(channelName)))
        }
      }
      5 -> {
        if (message is List<*>) {
          if (message.size > 1) {
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else {
            callback(Result.success(Unit))
          }
        } else {
          callback(Result.failure(FlutterError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "")))
        }
      }
      6 -> {
        if (message is List<*>) {
          if (message.size > 1) {
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else {
            callback(Result.success(Unit))
          }
        } else {
          callback(Result.failure(FlutterError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "")))
        }
      }
      7 -> {
        if (message is List<*>) {
          if (message.size > 1) {
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else {
            callback(Result.success(Unit))
          }
        } else {
          callback(Result.failure(FlutterError.create(channelName)))
        }
      }
      8 -> {
        if (message is List<*>) {
          if (message.size > 1) {
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else if (message[0] == null) {
            callback(Result.failure(FlutterError("null-error", "Flutter api returned null value for non-null return value.", "")))
          } else {
            callback(Result.success((message[0] as Boolean)))
          }
        } else {
          callback(Result.failure(FlutterError.create(channelName)))
        }
      }
      9 -> {
        if (message is List<*>) {
          if (message.size > 1) {
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else {
            // This is a nullable String, read the same way as kind 4, so listOf(null) succeeds
            // with null.
            callback(Result.success((message[0] as String?)))
          }
        } else {
          callback(Result.failure(FlutterError.create(channelName)))
        }
      }
      10 -> {
        if (message is List<*>) {
          if (message.size > 1) {
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else {
            callback(Result.success(Unit))
          }
        } else {
          callback(Result.failure(FlutterError.create(channelName)))
        }
      }
      11 -> {
        if (message is List<*>) {
          if (message.size > 1) {
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else {
            // This decodes exactly as kind 9 does.
            callback(Result.success((message[0] as String?)))
          }
        } else {
          callback(Result.failure(FlutterError.create(channelName)))
        }
      }
      else -> {
        // Any other kind expects a non-null map keyed by String.
        if (message is List<*>) {
          if (message.size > 1) {
            callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
          } else if (message[0] == null) {
            callback(Result.failure(FlutterError("null-error", "Flutter api returned null value for non-null return value.", "")))
          } else {
            // The generic cast only checks that the value is a Map, so keys or values of the wrong
            // type surface only where the map is later used.
            callback(Result.success((message[0] as Map<String, Any?>)))
          }
        } else {
          callback(Result.failure(FlutterError.create(channelName)))
        }
      }
    }
  }
}
