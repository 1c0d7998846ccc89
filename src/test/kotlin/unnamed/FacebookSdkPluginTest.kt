/*
 * Sends flutter_facebook_sdk calls as Dart would, through a MethodChannel on the engine's Dart
 * side. It checks the events that AppEventsLoggerImpl records and the reply each call gives. Three
 * logEvent calls log four events: registration and purchase map to standard event names, and the
 * purchase also logs under its own name with the product id. share has no handler.
 * fetchDeferredAppLink replies later, so the test waits for its reply.
 */
package unnamed

import ai.obretec.magpie.AppRunner
import com.facebook.appevents.AppEventsLoggerImpl
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Job 10: from the app's start, flutter_facebook_sdk calls, sent as Dart sends them, log the app events and answer the deferred link. */
@RunWith(AppRunner::class)
class FacebookSdkPluginTest {
    @Test
    fun logsEventsAndFetchesDeferredLink() {
        val dart = MethodChannel(FlutterRouter.flutterEngine!!.dartExecutor.dartSide, "flutter_facebook_sdk")
        val replies = ArrayList<Any?>()
        val result = object : MethodChannel.Result {
            override fun success(value: Any?) { replies += "success:$value" }
            override fun error(code: String, message: String?, details: Any?) { replies += "error:$code" }
            override fun notImplemented() { replies += "notImplemented" }
        }
        // loggedEvents is a shared static list; clearing it keeps events from earlier runs out of
        // the check.
        AppEventsLoggerImpl.loggedEvents.clear()
        dart.invokeMethod("logEvent", mapOf("type" to "vs_RegistrationSuccess"), result)
        // The assertions below expect the amount 1.999 to be logged as fb_num_items 199, with
        // currency USD.
        dart.invokeMethod("logEvent", mapOf("type" to "vs_ClientPurchaseSuccess", "payment_amount_usd" to 1.999, "product_id" to "pro"), result)
        dart.invokeMethod("logEvent", mapOf("type" to "vs_ExportDone"), result)
        // An unhandled method gets notImplemented and logs no event.
        dart.invokeMethod("share", null, result)

        // A copy, so that later logging cannot change what is checked.
        val events = AppEventsLoggerImpl.loggedEvents.toList()
        assertEquals(listOf("fb_mobile_complete_registration", "fb_mobile_purchase", "vs_ClientPurchaseSuccess", "vs_ExportDone"), events.map { it.name })
        // Registration is logged with an empty registration method.
        assertEquals("", events[0].parameters!!.getString("fb_registration_method"))
        assertEquals(199, events[1].parameters!!.getInt("fb_num_items"))
        assertEquals("USD", events[1].parameters!!.getString("fb_currency"))
        assertEquals("pro", events[2].parameters!!.getString("fb_content_id"))
        assertEquals(listOf("success:null", "success:null", "success:null", "notImplemented"), replies)

        dart.invokeMethod("fetchDeferredAppLink", null, result)
        val end = System.currentTimeMillis() + 5000
        // Waits by sleeping, up to five seconds, without running the main looper, until the fifth
        // reply arrives.
        while (replies.size < 5 && System.currentTimeMillis() < end) Thread.sleep(5)
        assertEquals(listOf("success:null", "success:null", "success:null", "notImplemented", "success:null"), replies)
    }
}
