/*
 * Runs BiReporter inside the started app. The first test brings the shadowed network up and starts
 * MainActivity, which sets both timers. It then advances app time by 60 s and pauses; after the
 * 700 ms process pause both timers must be null. Toggling the network off and on sends out the
 * session stored during the in-flight upload. The test then reads the JSON documents the shared
 * server wrote under bi. The second test sends a malformed bulk straight through BiApi and expects
 * the error to map to ErrorCode.IllegalArgument and its localized text.
 */
package unnamed

import ai.obretec.magpie.AppProcess
import ai.obretec.magpie.AppRunner
import ai.obretec.magpie.MainActivity
import android.content.Context
import android.net.ConnectivityManager
import com.squareup.moshi.Types
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.SharedServer

/** Job 23 from the app's start: an activity's resume and pause are a session that reaches the BI server; error codes come back as ErrorCodes. */
@RunWith(AppRunner::class)
class BiReporterTest {
    private val context = RuntimeEnvironment.getApplication() as Context
    private val server = SharedServer.server

    /**
     * Polls every 50 ms for up to 10 s and returns quietly on timeout, so the assertion that
     * follows reports any failure.
     */
    private fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    /**
     * Calls onAvailable or onLost with the active network on every registered callback, runs the
     * app's pending work, then waits until uploadState reads 0, meaning no upload is in flight.
     */
    private fun network(up: Boolean) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).networkCallbacks.forEach { if (up) it.onAvailable(connectivity.activeNetwork!!) else it.onLost(connectivity.activeNetwork!!) }
        AppProcess.idle()
        waitFor { BiReporter.uploadState.get() == 0 }
    }

    @Test
    fun resumeAndPauseAreASessionThatReachesTheServer() {
        network(up = true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(BiReporter.uploadTimer != null && BiReporter.heartbeatTimer != null)
        // Advancing 60 s of app time here is what makes the session's app_usage_time at least
        // 60000 in the final assertion.
        AppProcess.idle(60_000)
        activity.pause()
        // The process is paused 700 ms after its last activity.
        AppProcess.idle(700)
        assertTrue(BiReporter.uploadTimer == null && BiReporter.heartbeatTimer == null)
        waitFor { BiReporter.uploadState.get() == 0 }
        // The session that the pause stored while that upload was in flight goes out with the next one.
        network(up = false)
        network(up = true)

        // Moshi reads any JSON number into a Map<String, Any?> as a Double, which is why
        // app_usage_time is cast to Double.
        val map = JsonHolder.parser().adapter<Map<String, Any?>>(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
        )
        // The lambda walks every file under bi again on each call, so it also sees documents that
        // arrived after earlier reads.
        val docs = { File(server.root, "bi").walk().filter { it.isFile }.map { map.fromJson(it.readText())!! }.toList() }
        assertTrue(docs().any { it["type"] == "EnterBackgroundEvent" })
        // More than one AppSessionEvent can be stored, so the longest one is taken as the session
        // of this test.
        val session = docs().filter { it["type"] == "AppSessionEvent" }.maxBy { it["app_usage_time"] as Double }
        assertEquals("android", session["platform"])
        assertTrue(session.toString(), (session["app_usage_time"] as Double) >= 60_000.0)
    }

    @Test
    fun serverErrorCodeBecomesErrorCode() {
        var seen: RequestError? = null
        // onSuccess fails the test; onError only records the error, which waitFor polls.
        val callback = object : RetryingCallback<ResponseBody>() {
            override fun onSuccess(result: ResponseBody?) = fail("a malformed bulk was accepted")
            override fun onError(error: RequestError) = run { seen = error }
        }
        val api = ServiceFactory.apiServiceAlias() as BiApi
        // The body is not a JSON line, so the server rejects the bulk.
        api.upload("not json\n".toRequestBody("application/x-ndjson".toMediaType())).enqueue(callback.callback!!)
        waitFor { seen != null }
        // If the error is not a CodedError, the cast throws and the test fails.
        val coded = seen as CodedError
        assertEquals(ErrorCode.IllegalArgument, coded.errorCode)
        assertEquals("The request was not valid.", coded.errorCode.localizedString(context))
    }
}
