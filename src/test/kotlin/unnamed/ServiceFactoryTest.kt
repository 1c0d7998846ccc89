/*
 * Checks two parts of the API client. An OkHttp client runs HeadersInterceptor and then a last
 * interceptor that records the request and returns a canned 200; this shows the User-Agent,
 * Referer and Accept-Language headers that are added. A Retrofit call to a port with nothing
 * listening, under a RetryingCallback allowed one retry, shows an I/O failure being retried and
 * then reported as NetworkIoError.
 */
package unnamed

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/** Job 25: the headers every API request carries, and I/O failures retried with a growing delay. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ServiceFactoryTest {
    @Test
    fun requestsCarryUserAgentLanguageAndReferer() {
        var sent: Request? = null
        // This interceptor ends the chain without any network access, so the request it sees
        // already carries the headers HeadersInterceptor added.
        val client = OkHttpClient.Builder().addInterceptor(HeadersInterceptor()).addInterceptor { chain ->
            sent = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("{}".toResponseBody()).build()
        }.build()
        client.newCall(Request.Builder().url("http://localhost/api/x").build()).execute().close()
        assertEquals(
            "VerbalCamera/1.0 (1; build:c9a6aff25; Android ${android.os.Build.VERSION.RELEASE}) okhttp/4.12.0",
            sent!!.header("User-Agent")
        )
        assertEquals("https://magpie.android.app.example/ai.obretec.magpie", sent!!.header("Referer"))
        // Accept-Language must equal the default locale's BCP 47 tag.
        assertEquals(java.util.Locale.getDefault().toLanguageTag(), sent!!.header("Accept-Language"))
    }

    @Test
    fun ioFailureIsRetriedThenReported() {
        // Nothing listens on port 1 of the loopback address, so each attempt fails with an I/O
        // error instead of an HTTP status.
        val api = Retrofit.Builder().baseUrl("http://127.0.0.1:1/").build().create(BiApi::class.java)
        var seen: RequestError? = null
        val callback = object : RetryingCallback<ResponseBody>(maxRetries = 1) {
            override fun onSuccess(result: ResponseBody?) = fail("nothing listens there")
            override fun onError(error: RequestError) = run { seen = error }
        }
        val started = System.currentTimeMillis()
        api.upload("{}".toRequestBody()).enqueue(callback.callback!!)
        // enqueue runs the call on OkHttp's dispatcher threads, so the test polls for up to 15 s
        // for onError.
        while (seen == null && System.currentTimeMillis() - started < 15_000) Thread.sleep(20)
        assertTrue(seen is NetworkIoError)
        // retryCount ends at 2 with maxRetries set to 1, and at least 2000 ms must pass in total,
        // which is the delay between attempts.
        assertEquals(2, callback.retryCount)
        assertTrue(System.currentTimeMillis() - started >= 2000)
    }
}
