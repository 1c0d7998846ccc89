package unnamed

import android.content.Context
import android.os.SystemClock
import android.util.Pair
import com.rennovel.foundation.bi.AggregatedAppInstallEvent
import com.rennovel.foundation.bi.AnalyticMetadata
import com.rennovel.foundation.bi.AppInstallEvent
import com.rennovel.foundation.bi.AppSessionEvent
import com.rennovel.foundation.bi.BulkEvent
import com.rennovel.foundation.bi.EnterBackgroundEvent
import com.rennovel.foundation.bi.ErrorInfo
import com.rennovel.foundation.bi.NetworkMetrics
import com.rennovel.foundation.bi.PlainEvent
import com.rennovel.foundation.log.Log
import com.rennovel.foundation.log.Log.Tag
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.io.Serializable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.launch
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/**
 * Records analytics events in a key-value store and uploads them in batches, driven by app
 * lifecycle and device callbacks. A resume marks when use started, saves the session and starts
 * two repeating timers. A pause cancels those timers, adds the elapsed time to the session, stores
 * every queued event and each network-metrics record, uploads if the network was last reported
 * available, and saves the session again. Screen-off and shutdown callbacks store plain events,
 * and regaining the network triggers an upload. Timers, resume time, network flag, pending queue
 * and upload counter live in the companion, so they are shared by every instance.
 */
class BiReporter : Serializable, LifecycleObserver, DeviceStateListener {

    override fun onScreenOff() {
        Log.info(logTag, "Screen is off")
        onPlainEvent("ScreenOffEvent")
    }

    override fun onSystemShutdown() {
        Log.info(logTag, "System shutting down")
        onPlainEvent("SystemShutdownEvent")
    }

    override fun onOtherEvent() {
    }

    /**
     * The flag is remembered for onAppBackgrounded, which uploads only while it is true.
     */
    override fun onNetworkChanged(context: Context, available: Boolean) {
        networkAvailable = available

        Log.debug(logTag, "onNetworkAvailable: %b", available)

        if (available) {
            // fetch the location first if it is not known yet
            if (LocationHolder.location == null) {
                // The location fetch runs on its own coroutine, and the upload below does not wait
                // for it.
                ApplicationScope.scope.launch(block = LocationFetchLambda(2, null))
            }
            uploadBiEvents(eventStore.value as EventStore)
        }
    }

    /**
     * Page-tracked events get the current page and uid before serialization. When serialization
     * returns null, the event is logged and dropped.
     */
    fun <T : BiEvent> onBusinessEventOccurred(data: T, type: Class<T>) {
        if (data is PageTrackedEvent)
            fillPageInfo(data)

        val json = JsonHolder.toJson(type, data)
        if (json != null) {
            storeEvent(data, json)
        } else {
            Log.warn(logTag, "Failed to serialize the type: $type")
        }
    }

    fun storeEvent(event: BiEvent, json: String) {
        // Nothing is stored when metadata cannot be built. Events whose class carries
        // SensitiveData are skipped after that. Each record is written under the event id, so a
        // later event with the same id replaces the earlier one.
        val metadata = buildMetadata(this, event) ?: return
        val store = eventStore.value as EventStore
        val id = event.id
        if (event.javaClass.getAnnotation(SensitiveData::class.java) != null) {
            Log.debug(logTag, "SensitiveData <%s> not sent.", event.javaClass.simpleName)
            return
        }
        val bulkEvent = BulkEvent(id, metadata, json)
        store.mmkv.encode(id, JsonHolder.toJson(BulkEvent::class.java, bulkEvent))
    }

    /**
     * Follows the same path as storeEvent but without the SensitiveData check, and it drops the
     * event silently when either JSON step returns null.
     */
    fun onPlainEvent(type: String) {
        val event = PlainEvent(type, null)
        fillPageInfo(event)
        val json = JsonHolder.toJson(PlainEvent::class.java, event) ?: return
        val metadata = buildMetadata(this, event) ?: return
        val store = eventStore.value as EventStore
        val id = event.id
        val bulkEvent = BulkEvent(id, metadata, json)
        store.mmkv.encode(id, JsonHolder.toJson(BulkEvent::class.java, bulkEvent))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppBackgrounded() {
        // The timers are cancelled first, so no scheduled tick fires while the app is in the
        // background.
        uploadTimer?.cancel()
        uploadTimer = null
        heartbeatTimer?.cancel()
        heartbeatTimer = null
        onBusinessEventOccurred(EnterBackgroundEvent(), EnterBackgroundEvent::class.java)
        Log.info(logTag, "onAppBackgrounded")
        // Example: resumed at uptime 5,000 ms and paused at 65,000 ms adds 60,000 ms to
        // appUsageTime. Resetting to 0 lets the next resume record a fresh start.
        if (lastTimeResumedMs > 0L) {
            (SystemClock.uptimeMillis() - lastTimeResumedMs).let { delta ->
                (appSession.value as AppSessionEvent).appUsageTime += delta
            }
            lastTimeResumedMs = 0L
        } else {
            Log.warn(logTag, "lastTimeResumedMs == 0")
        }
        // The queue is drained here, so each pending event is stored once.
        while (true) {
            val pair = pendingEvents.poll() ?: break
            val event = pair.first
            val type = pair.second
            if (event is PageTrackedEvent) {
                fillPageInfo(event)
            }
            // A bare Class cannot describe type arguments, so parameterized types are serialized
            // through a parser adapter. A failure there is logged and the event is not stored,
            // while the loop continues.
            val json: String? = if (type is ParameterizedType) {
                val adapter = JsonHolder.parser().adapter<Any>(type)
                try {
                    adapter.toJson(event)
                } catch (e: Exception) {
                    Log.warn(JsonHolder.tag, "Failed to serialize $type object to JSON: $e")
                    null
                }
            } else {
                @Suppress("UNCHECKED_CAST")
                JsonHolder.toJson(type as Class<BiEvent>, event)
            }
            if (json != null) {
                storeEvent(event, json)
            }

            // an AppInstallEvent is additionally recorded as an aggregated copy
            if (event is AppInstallEvent) {
                // The aggregated copy gets the same properties, package, app name and a new
                // Settings built from the four original setting values.
                val aggregated = AggregatedAppInstallEvent()
                aggregated.additionalProperties = event.additionalProperties
                aggregated.packageName = event.packageName
                aggregated.appName = event.appName
                val settings = event.settings
                aggregated.settings = AppInstallEvent.Settings(
                    settings.aeonId,
                    settings.audioVolume,
                    settings.languageLearned,
                    settings.learningLevel
                )
                // The copy is stored right away through onBusinessEventOccurred rather than being
                // put back on the queue, so it is not copied again.
                onBusinessEventOccurred(aggregated, AggregatedAppInstallEvent::class.java)
            }
        }
        // Each metrics record gets city, country name and region when a location is known, and is
        // then stored like any other event.
        for (metrics in NetworkStats.metrics) {
            val location = LocationHolder.location
            if (location != null) {
                metrics.city = location.city
                metrics.countryName = location.countryName
                metrics.region = location.region
            }
            onBusinessEventOccurred(metrics, NetworkMetrics::class.java)
        }
        if (networkAvailable) {
            uploadBiEvents(eventStore.value as EventStore)
        }
        // The session is stored as it stood, then saved with isActive false.
        recordSession(idle = false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppForegrounded() {
        Log.info(logTag, "onAppForegrounded")
        // The session snapshot is stored first, then saved with isActive true.
        recordSession(idle = true)
        // The start is only set when no resume is pending, so a second resume without a pause
        // keeps the earlier start time.
        if (lastTimeResumedMs == 0L) {
            lastTimeResumedMs = SystemClock.uptimeMillis()
            Log.verbose(logTag, "onActivityResumed lastTimeResumedMs:%d", lastTimeResumedMs)
        }

        // Any running timers are replaced. The new ones run a BiTimerTask every 10,000 ms and
        // every 600,000 ms, each first run coming after one full period.
        val timer = uploadTimer
        if (timer != null) {
            timer.cancel()
            uploadTimer = null
            heartbeatTimer?.cancel()
            heartbeatTimer = null
        }
        uploadTimer = Timer().also {
            it.schedule(BiTimerTask(0), 10_000L, 10_000L)
        }
        heartbeatTimer = Timer().also {
            it.schedule(BiTimerTask(1), 600_000L, 600_000L)
        }
    }

    /**
     * Stores the current session event, then persists it with the new active flag.
     */
    fun recordSession(idle: Boolean) {
        val session = appSession.value as AppSessionEvent
        val json = JsonHolder.toJson(AppSessionEvent::class.java, session)
        if (json != null) {
            storeEvent(session, json)
        } else {
            Log.warn(logTag, "Failed to serialize the type: ${AppSessionEvent::class.java}")
        }

        (appSession.value as AppSessionEvent).isActive = idle
        // The updated session is persisted under APP_SESSION_KEY; nothing is saved when
        // serialization returns null.
        val saved = JsonHolder.toJson(AppSessionEvent::class.java, appSession.value as AppSessionEvent)
        if (saved != null) {
            MmkvStore.putValue("APP_SESSION_KEY", saved)
        }
    }

    companion object {
        @JvmField
        var heartbeatTimer: Timer? = null

        @JvmField
        var uploadTimer: Timer? = null

        /**
         * 0 means no resume has been recorded since the last pause.
         */
        @JvmField
        var lastTimeResumedMs = 0L

        @JvmField
        var networkAvailable = false

        @JvmField
        val logTag: Tag = Tag.Intelligence

        @JvmField
        val deviceId: String = DeviceFileUtils.deviceId

        @JvmField
        val appSession = lazy(BiLazyInitializers.appSession)

        /**
         * Events waiting to be stored at the next pause, each paired with the type used to
         * serialize it.
         */
        @JvmField
        val pendingEvents = ConcurrentLinkedQueue<Pair<BiEvent, Type>>()

        @JvmField
        val props = lazy(BiLazyInitializers.props)

        @JvmField
        val eventStore = lazy(BiLazyInitializers.eventStore)

        @JvmField
        val installState = lazy(BiLazyInitializers.installState)

        /**
         * 0 means idle, Int.MAX_VALUE means stored events are being read, and any other value is
         * the chunk count set by uploadBiEvents.
         */
        @JvmField
        val uploadState = AtomicInteger(0)

        /** The interactive user id */
        @JvmField
        val uid = MmkvStore.getValue("USER_ID_KEY", "unknown") as String?

        @JvmField
        val pageStack = CopyOnWriteArrayList<String>()

        @JvmField
        val retentionState = lazy(BiLazyInitializers.retentionState)

        init {
            ConcurrentHashMap<Any, Any>()
        }

        /**
         * Read once, when the companion is initialized.
         */
        @JvmField
        var userRetentionDaily: Long =
            (MmkvStore.getValue("USER_RETENTION_DAILY_KEY", 0L) as Number).toLong()

        @JvmField
        val dailyRetention = lazy(BiLazyInitializers.dailyRetention)

        /**
         * Only events still in the queue are changed. When the location is unknown, countryName is
         * set to null and the other fields are left as they were.
         */
        @JvmStatic
        fun applyLocationToPendingEvents() {
            for (pair in pendingEvents) {
                val event = pair.first
                if (event is AppLifeCycleEvent) {
                    val location = LocationHolder.location
                    if (location != null) {
                        event.countryCode = location.countryCode
                        event.city = location.city
                        event.region = location.region
                        event.country = location.countryName
                    }
                    event.countryName = location?.countryName
                }
            }
        }

        @JvmStatic
        fun buildMetadata(reporter: BiReporter, event: BiEvent): String? {
            val id = event.id
            val type = event.type
            val customizedIndex = event.customizedIndex
                ?: throw UninitializedPropertyAccessException("lateinit property bIIndex has not been initialized")
            var index = "$customizedIndex." + event.yearAndMonth
            // indices matching the "debug." marker lose their last three characters
            if (index.startsWith("debug.")) {
                index = index.dropLast(3)
            }
            val parentId = event.parentId
            return JsonHolder.toJson(
                AnalyticMetadata::class.java,
                AnalyticMetadata(AnalyticMetadata.Metadata(index, id, type, parentId))
            )
        }

        @JvmStatic
        fun fillPageInfo(event: PageTrackedEvent) {
            with(pageStack) {
                event.currentPage = if (isNotEmpty()) last() else "unknown"
            }
            event.channel = null
            val userId = uid
            if (!userId.isNullOrEmpty() && userId != "unknown")
                event.uid = userId
        }

        @JvmStatic
        fun error(level: ReportLevel, tag: Tag, message: String, stacktrace: String?) {
            Log.log(level.value, Tag.Debug, "[$message] $stacktrace")

            ErrorInfo(level.value, tag.toString(), message, false).stack = stacktrace
        }

        /**
         * Reads all stored BI events, splits them into chunks and uploads each chunk.
         * [uploadState] holds the number of chunks still in flight.
         */
        @JvmStatic
        fun uploadBiEvents(store: EventStore) {
            // The compare-and-set claims the upload only when the counter is 0. Any other value,
            // including chunks still counted, returns at once.
            if (!uploadState.compareAndSet(0, Int.MAX_VALUE)) {
                Log.info(logTag, "Uploading in process:%d", uploadState.get())
                return
            }
            val mmkv = store.mmkv
            val ids = mmkv.allKeys()
            val events = ArrayList<BulkEvent>()
            if (ids != null) {
                for (key in ids) {
                    // A missing value decodes as "{}". An entry that throws while parsing is
                    // removed, so it cannot fail every later upload.
                    val value = mmkv.decodeString(key) ?: "{}"
                    try {
                        val event = JsonHolder.fromJson(BulkEvent::class.java, value)
                        if (event != null) {
                            events.add(event)
                        }
                    } catch (ex: Exception) {
                        android.util.Log.e("Intelligence", "Failed to decode event: $key -> $value")
                        mmkv.removeValueForKey(key)
                    }
                }
            }
            Log.info(logTag, "uploadBiEvents: ${events.size} events")

            // Example: 250 stored events give chunks of 100, 100 and 50, so uploadState becomes 3.
            // With no events there are no chunks, and the counter goes back to 0.
            val chunks = events.chunked(100)
            if (chunks.size > 1) {
                Log.debug(
                    logTag,
                    "Splitting ${events.size} events into ${chunks.size} chunks"
                )
            }

            uploadState.set(chunks.size)

            for (chunk in chunks) {
                // Each chunk's events are formatted by BulkEventFormatter and joined with no
                // separator into one request body.
                val content = chunk.joinToString("", transform = BulkEventFormatter.INSTANCE)
                // Shifting by 10 divides by 1024 and rounds down: 5,000 characters are logged as 4
                // kB.
                Log.debug(logTag, "Uploading Bi Event: %d kB", content.length shr 10)
                val handler: RetryingCallback<ResponseBody> = BiUploadRequestHandler(store, chunk, content)
                val body = content.toRequestBody(NetworkStats.mediaType)
                val call = (NetworkServices.biService.value as BiApi).upload(body)
                // When the handler has no callback, a NoOpCallback is enqueued instead.
                call.enqueue(handler.callback ?: NoOpCallback())
            }
        }
    }
}
