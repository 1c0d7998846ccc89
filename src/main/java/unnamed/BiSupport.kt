package unnamed

import android.content.Context
import com.rennovel.foundation.bi.AppSessionEvent
import com.rennovel.foundation.bi.BulkEvent
import com.rennovel.foundation.bi.NetworkMetrics
import com.rennovel.foundation.log.Log
import com.tencent.mmkv.MMKV
import java.io.IOException
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody
import retrofit2.Callback
import retrofit2.Response

/** Screen, shutdown and network events that BiReporter turns into BI events. */
interface DeviceStateListener {
    fun onScreenOff()
    fun onSystemShutdown()
    fun onOtherEvent()
    fun onNetworkChanged(context: Context, available: Boolean)
}

/** The stored events, one MMKV entry per event id. */
class EventStore(val mmkv: MMKV)

/** BiReporter's lazily made state. */
object BiLazyInitializers {
    /** The session, restored from its last saved copy. */
    val appSession: () -> Any? = {
        (MmkvStore.getValue("APP_SESSION_KEY", "") as String?)?.takeIf { it.isNotEmpty() }
            ?.let { JsonHolder.fromJson<AppSessionEvent>(AppSessionEvent::class.java, it) } ?: AppSessionEvent()
    }
    val props: () -> Any? = { HashMap<String, Any?>() }
    val eventStore: () -> Any? = { EventStore(MMKV.mmkvWithID("bi_events")) }
    val installState: () -> Any? = { MmkvStore.getValue("APP_INSTALL_KEY", false) }
    val retentionState: () -> Any? = { MmkvStore.getValue("USER_RETENTION_KEY", 0L) }
    val dailyRetention: () -> Any? = { MmkvStore.getValue("USER_RETENTION_DAILY_KEY", 0L) }
}

/** Kind 0 uploads the stored events while the network is up; kind 1 is the heartbeat. */
class BiTimerTask(private val kind: Int) : TimerTask() {
    override fun run() {
        if (kind == 0) {
            if (BiReporter.networkAvailable) BiReporter.uploadBiEvents(BiReporter.eventStore.value as EventStore)
        } else {
            BiReporter().onPlainEvent("HeartbeatEvent")
        }
    }
}

/**
 * One uploaded chunk: on success its events leave the store, unless one was stored again while the chunk was in
 * flight (the session, at a pause), which stays for the next upload; either way the chunk count goes down.
 */
class BiUploadRequestHandler(
    private val store: EventStore,
    private val chunk: List<BulkEvent>,
    private val content: String,
) : RetryingCallback<ResponseBody>() {
    override fun onSuccess(result: ResponseBody?) {
        chunk.forEach { sent ->
            val stored = store.mmkv.decodeString(sent.id)?.let { JsonHolder.fromJson(BulkEvent::class.java, it) }
            if (stored?.json == sent.json) store.mmkv.removeValueForKey(sent.id)
        }
        finish()
    }

    override fun onError(error: RequestError) {
        Log.warn(BiReporter.logTag, "BI upload of %d events failed: %d", chunk.size, error.code)
        finish()
    }

    private fun finish() {
        if (BiReporter.uploadState.decrementAndGet() < 0) BiReporter.uploadState.set(0)
    }
}

class NoOpCallback<T> : Callback<T> {
    override fun onResponse(call: retrofit2.Call<T>, response: Response<T>) {}
    override fun onFailure(call: retrofit2.Call<T>, t: Throwable) {}
}

object BulkEventFormatter {
    /** A bulk upload line pair: the action line, then the document. */
    val INSTANCE: (BulkEvent) -> CharSequence = { it.metadata + "\n" + it.json + "\n" }
}

object NetworkStats {
    val metrics = ConcurrentLinkedQueue<NetworkMetrics>()

    val mediaType = "application/x-ndjson".toMediaType()
}

/** Counts an HTTP client's calls, failures and time into its NetworkMetrics. */
class NetworkMetricsListener(name: String) : EventListener() {
    val metrics = NetworkMetrics(name)
    private val started = HashMap<Call, Long>()

    override fun callStart(call: Call) {
        synchronized(this) { started[call] = System.currentTimeMillis() }
    }

    override fun callEnd(call: Call) {
        end(call, failed = false)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        end(call, failed = true)
    }

    private fun end(call: Call, failed: Boolean) = synchronized(this) {
        metrics.requestCount++
        if (failed) metrics.failureCount++
        started.remove(call)?.let { metrics.totalTimeMs += System.currentTimeMillis() - it }
    }
}

class Location(val city: String?, val region: String?, val countryName: String?, val countryCode: String?)

object LocationHolder {
    @Volatile
    var location: Location? = null
}

/** Kind 2 looks the device's location up from its IP address and puts it on the pending events. */
class LocationFetchLambda(private val kind: Int, private val unused: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val info = FetchIpInfo().fetch() as IpInfo
            LocationHolder.location = Location(info.city, info.region, info.country, info.country)
            BiReporter.applyLocationToPendingEvents()
        } catch (e: Exception) {
            Log.warn(BiReporter.logTag, "Location lookup failed: %s", e.toString())
        }
    }
}

/** Kind 3 enters a page, kind 0 leaves it (BiReporter.pageStack). */
class PageRunnable(private val page: String, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 3) BiReporter.pageStack.add(page) else BiReporter.pageStack.remove(page)
    }
}
