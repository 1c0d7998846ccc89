/*
 * Checks saveEvent from Kotlin to Dart over the engine the app starts with. The helper installs a
 * Dart-side handler, sends through ChannelLazyHolderG, checks the arguments that arrived and
 * returns the Result. Dart's reply decides the outcome: a one-element list is a value, three
 * elements are an error of code, message and details, and a non-list is a channel-error.
 */
package unnamed

import ai.obretec.magpie.AppRunner
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Job 11: on the started app's engine, saveEvent goes to Dart on the Pigeon channel, and Dart's reply (value or error) comes back. */
@RunWith(AppRunner::class)
class AnalyticsChannelTest {
    private val executor = FlutterRouter.flutterEngine!!.dartExecutor
    private val channel = "dev.flutter.pigeon.analytics.AnalyticsServiceFlutter.saveEvent"

    private fun saveEvent(dartReply: Any?): Result<Any?> {
        val received = ArrayList<Any?>()
        BasicMessageChannel<Any?>(executor.dartSide, channel, StandardMessageCodec.INSTANCE)
            .setMessageHandler { message, reply -> received += message; reply.reply(dartReply) }
        var result: Result<Any?>? = null
        // The callback has run by the time saveEvent returns here, since result is read right
        // after with !!.
        ChannelLazyHolderG(executor.binaryMessenger).saveEvent("export_done", mapOf("format" to "m4a")) { result = it }
        assertEquals(listOf(listOf("export_done", mapOf("format" to "m4a"))), received)
        return result!!
    }

    @Test
    fun savedEventRepliesAndErrors() {
        assertEquals(true, saveEvent(listOf(true)).getOrThrow())
        assertEquals(null, saveEvent(listOf(null)).getOrThrow())
        val error = saveEvent(listOf("bad-event", "unknown event", null)).exceptionOrNull() as FlutterError
        assertEquals(listOf("bad-event", "unknown event", null), describeThrowable(error))
        assertEquals("channel-error", (saveEvent("not a list").exceptionOrNull() as FlutterError).code)
    }
}
