package unnamed

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.squareup.moshi.Types
import com.tencent.mmkv.MMKV
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import server.SharedServer

/** Job 23: BI events from the app lifecycle and the device reach the BI server; error codes come back as ErrorCodes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BiReporterTest {
    private val context = RuntimeEnvironment.getApplication() as Context
    private val server = SharedServer.server

    init {
        MMKV.initialize(context)
    }

    private fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    @Test
    fun lifecycleAndDeviceEventsReachTheServer() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        owner.registry.addObserver(BiReporter())
        owner.registry.currentState = Lifecycle.State.RESUMED
        BiReporter().onScreenOff()
        BiReporter.networkAvailable = true
        owner.registry.currentState = Lifecycle.State.CREATED

        val store = (BiReporter.eventStore.value as EventStore).mmkv
        waitFor { store.allKeys()!!.isEmpty() && BiReporter.uploadState.get() == 0 }
        val docs = File(server.root, "bi").walk().filter { it.isFile }.map { it.readText() }.toList()
        val map = JsonHolder.parser().adapter<Map<String, Any?>>(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
        )
        val types = docs.map { map.fromJson(it)!!["type"] }
        assertTrue(types.toString(), types.containsAll(listOf("ScreenOffEvent", "EnterBackgroundEvent", "AppSessionEvent")))
        val session = docs.map { map.fromJson(it)!! }.first { it["type"] == "AppSessionEvent" }
        assertEquals("android", session["platform"])
        assertEquals(0, store.allKeys()!!.size)
    }

    @Test
    fun serverErrorCodeBecomesErrorCode() {
        var seen: RequestError? = null
        val callback = object : RetryingCallback<ResponseBody>() {
            override fun onSuccess(result: ResponseBody?) = fail("a malformed bulk was accepted")
            override fun onError(error: RequestError) = run { seen = error }
        }
        val api = ServiceFactory.apiServiceAlias() as BiApi
        api.upload("not json\n".toRequestBody("application/x-ndjson".toMediaType())).enqueue(callback.callback!!)
        waitFor { seen != null }
        val coded = seen as CodedError
        assertEquals(ErrorCode.IllegalArgument, coded.errorCode)
        assertEquals("The request was not valid.", coded.errorCode.localizedString(context))
    }
}
