/*
 * Flutter message-channel handler that unpacks a positional argument list and calls one
 * VoiceFlutterBridgeManager method, picked by type. A call that returns produces a reply of a
 * one-element list holding null. A call that throws produces a reply of describeThrowable's
 * result.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel

class ChannelMessageHandler(
    val api: DatabaseHelper,
    val type: Int
) : BasicMessageChannel.MessageHandler<Any?> {
    /**
     * Argument casts run before each try. A too-short list or a top-level argument of the wrong
     * class therefore throws out of onMessage with no reply. A failed cast of api to
     * VoiceFlutterBridgeManager happens inside the try, so it comes back as an error reply.
     */
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (type) {
            // Expects [String, String or null, Map, Map or null], passed in that order to
            // emitModifiedResultWithText.
            0 -> {
                val args = message as List<Any?>
                val first = args.get(0) as String
                val second = args.get(1) as String?
                var obj = args.get(2) as Map<Any?, Any?>
                var obj2 = args.get(3) as Map<Any?, Any?>?
                var result: List<Any?>
                try {
                    (api as VoiceFlutterBridgeManager).emitModifiedResultWithText(
                        first,
                        second,
                        obj,
                        obj2
                    )
                    result = listOf(null)
                } catch (e: Throwable) {
                    result = describeThrowable(e)
                }
                reply.reply(result)
                return
            }
            // Expects [String, Map, Map or null] for emitModifiedResult.
            1 -> {
                val args = message as List<Any?>
                val first = args.get(0) as String
                var obj = args.get(1) as Map<Any?, Any?>
                var obj2 = args.get(2) as Map<Any?, Any?>?
                var result: List<Any?>
                try {
                    (api as VoiceFlutterBridgeManager).emitModifiedResult(
                        first,
                        obj,
                        obj2
                    )
                    result = listOf(null)
                } catch (e: Throwable) {
                    result = describeThrowable(e)
                }
                reply.reply(result)
                return
            }
            // Expects a one-element list whose only item is the list of maps for
            // emitBatchVoiceChanged.
            2 -> {
                val first = message as List<Any?>
                var obj = first.get(0) as List<Map<Any?, Any?>>
                var result: List<Any?>
                try {
                    (api as VoiceFlutterBridgeManager).emitBatchVoiceChanged(obj)
                    result = listOf(null)
                } catch (e: Throwable) {
                    result = describeThrowable(e)
                }
                reply.reply(result)
                return
            }
            else -> {
                // Every type other than 0, 1 and 2 lands here. Expects [list of maps, list of
                // maps, Map or null] for emitNewTtsResults.
                val args = message as List<Any?>
                val first = args.get(0) as List<Map<Any?, Any?>>
                val second = args.get(1) as List<Map<Any?, Any?>>
                var obj = args.get(2) as Map<Any?, Any?>?
                var result: List<Any?>
                try {
                    (api as VoiceFlutterBridgeManager).emitNewTtsResults(
                        first,
                        second,
                        obj
                    )
                    result = listOf(null)
                } catch (e: Throwable) {
                    result = describeThrowable(e)
                }
                reply.reply(result)
                return
            }
        }
    }
}
