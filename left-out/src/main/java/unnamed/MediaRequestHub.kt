/*
 * Serves several unrelated roles through one class: the type field names the role, and each
 * constructor fills holder, enabled and requests for that role. Type 3 tracks requests: requests
 * is a weak-keyed set, holder is the set waiting to start and enabled is the paused flag. Type 10
 * wraps an HTTP client and its disk cache, and types 1 and 4 keep an app context beside a
 * broadcast receiver. Type 7 guards a callback queue by locking on holder. Methods cast the fields
 * to their role's types, so each suits only hubs built for that role.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Handler
import android.os.StatFs
import android.util.Log
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayDeque
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Queue
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * There is no primary constructor, so these initializers run ahead of each secondary constructor
 * body that does not delegate. A constructor therefore sets only the fields its role needs, and
 * the rest keep these defaults.
 */
class MediaRequestHub : ValueSink {

    @JvmField
    var type: Int = 11

    @JvmField
    var holder: Any? = null

    /**
     * Its meaning depends on the role: paused flag for type 3, registered flag for receivers and
     * the network monitor, drain-in-progress for type 7, first-value marker for type 8.
     */
    @JvmField
    var enabled: Boolean = false

    /**
     * Depending on the role this holds a request set, the HTTP cache, a receiver, a callback
     * queue, a weak context reference or a package name string.
     */
    @JvmField
    var requests: Any? = null

    companion object {
        /**
         * Volatile so that a thread seeing a non-null value also sees the finished object. The
         * unlocked first read in getInstance depends on this.
         */
        @Volatile
        @JvmField
        var instance: MediaRequestHub? = null

        /**
         * Checks once without the lock and again inside it, so concurrent first callers build only
         * one hub. The hub gets the application context and kind 0, which selects the
         * network-monitor role.
         */
        @JvmStatic
        fun getInstance(context: Context): MediaRequestHub {
            return instance ?: synchronized(MediaRequestHub::class.java) {
                instance ?: (MediaRequestHub(context.applicationContext, 0).also { instance = it })
            }
        }

        /**
         * Takes one fiftieth of the volume's total bytes (block count times block size), clamped
         * to the range 5 MiB to 50 MiB. For example, 64 GiB gives about 1.3 GiB and is cut to 50
         * MiB, 1 GiB gives about 20 MiB, and 100 MiB gives 2 MiB and is raised to 5 MiB. If StatFs
         * rejects the path, the 5 MiB default stays.
         */
        private fun cacheSize(file: File): Long {
            val cacheFlag = CacheUtils.cacheFlag
            var size = 5L * 1024 * 1024
            try {
                val statFs = StatFs(file.absolutePath)
                val blockCount = statFs.blockCountLong
                val blockSize = statFs.blockSizeLong
                val available = blockCount * blockSize
                size = available / 50
            } catch (ignored: IllegalArgumentException) {
            }
            return size.coerceAtMost(50L * 1024 * 1024)
                .coerceAtLeast(5L * 1024 * 1024)
        }

        /**
         * Only for the listener-list role, since holder is cast to a list. The context is kept
         * through a weak reference and the connection flag goes into enabled before any listener
         * hears of the change.
         */
        @JvmStatic
        fun updateContext(hub: MediaRequestHub, context: Context, isConnected: Boolean) {
            hub.requests = WeakReference(context)
            hub.enabled = isConnected

            if ((hub.holder as List<*>).isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                val listeners = ArrayList(hub.holder as List<ContextListener>)
                listeners.forEach { listener ->
                    listener.onContextChanged(context, isConnected)
                }
            }
        }
    }

    /**
     * Delegates with kind 11, giving an empty CopyOnWriteArrayList of context listeners.
     */
    constructor() : this(11)

    /**
     * Type 6: holder keeps the given string and requests keeps a fixed package name.
     */
    constructor(holder: String, enabled: Boolean) {
        type = 6
        requests = "com.google.android.gms"
        this.holder = holder
        this.enabled = enabled
    }

    /**
     * Type 4: the receiver is built around this hub, the handler and the listener, and
     * unregisterReceiver2 later removes it using the stored application context.
     */
    constructor(context: Context, handler: Handler, listener: StateListener) {
        type = 4
        holder = context.applicationContext
        requests = StateReceiver(this, handler, listener)
    }

    constructor(context: Context, handler: Handler, listener: AudioStateListener) {
        type = 1
        holder = context.applicationContext
        requests = AudioStateReceiver(this, handler, listener)
    }

    /**
     * The cache limit is derived from the size of the directory's volume through cacheSize.
     */
    constructor(file: File) : this(file, cacheSize(file))

    /**
     * Goes through initFromCache, so the hub ends with enabled false even though initFromClient
     * sets it true.
     */
    constructor(file: File, l: Long) {
        initFromCache(file, l)
    }

    /**
     * Unlike the cache-file constructors, this one leaves enabled true.
     */
    constructor(client: HttpClient) {
        initFromClient(client)
    }

    /**
     * Type 8: enabled starts true to mark that the next appended value is the first.
     */
    constructor(encoder: ValueEncoder, builder: StringBuilder) {
        type = 8
        requests = encoder
        holder = builder
        enabled = true
    }

    /**
     * Kind 3 pairs a weak-keyed tracked set with a strong pending set. Kind 7 makes holder a lock
     * object for enqueue and drainQueue, and kind 11 makes it a listener list. Kinds 9 and 12 and
     * the kinds sent to reset leave the other fields at their null or false defaults.
     */
    constructor(kind: Int) {
        type = kind
        when (kind) {
            3 -> {
                requests = Collections.newSetFromMap(WeakHashMap<Request?, Boolean?>())
                holder = HashSet<Request?>()
            }

            5 -> reset()
            7 -> holder = Any()
            9 -> enabled = false
            11 -> holder = CopyOnWriteArrayList<ContextListener>()
            12 -> {}
            else -> {
                reset()
            }
        }
    }

    /**
     * Kind 10 builds the HTTP-cache role. Any other kind gets an empty request set plus a
     * NetworkMonitor whose connectivity supplier and change listener both refer back to this hub.
     */
    constructor(context: Context, kind: Int) {
        type = kind
        if (kind != 10) {
            requests = HashSet<Request>()
            val provider = ConnectivityServiceProvider(this, context)
            val supplier = MemoizedSupplier(provider)
            val listener = ConnectivityChangeListener(this)
            holder = NetworkMonitor(supplier, listener)
        } else {
            val cacheFlag = CacheUtils.cacheFlag
            val cacheDir = context.applicationContext.cacheDir
            // The cache lives in a fixed subfolder of the app cache directory, which is created
            // when it is missing.
            val fis = File(cacheDir, "picasso-cache")
            if (!fis.exists()) {
                fis.mkdirs()
            }
            constructorFromFile(fis)
        }
    }

    private fun constructorFromFile(file: File) {
        type = 10
        initFromCache(file, cacheSize(file))
    }

    /**
     * The order matters: initFromClient sets enabled to true and the last line sets it back to
     * false. A hub built from a cache directory therefore ends disabled.
     */
    private fun initFromCache(file: File, size: Long) {
        type = 10
        val builder = HttpClientBuilder()
        builder.cache = HttpCache(file, size)
        initFromClient(HttpClient(builder))
        enabled = false
    }

    /**
     * The client goes in holder and its cache goes in requests.
     */
    private fun initFromClient(client: HttpClient) {
        type = 10
        enabled = true
        holder = client
        requests = client.cache
    }

    /**
     * Writes ", " before every value except the first, clearing the first-value flag on the first
     * call. Values 1, 2, 3 produce "1, 2, 3". The field argument is not used.
     */
    override fun appendValue(field: ValueField, value: Int) {
        if (enabled) {
            enabled = false
        } else {
            (holder as StringBuilder).append(", ")
        }

        (holder as StringBuilder).append(value)
    }

    /**
     * Clears holder, enabled and requests whatever the type, so it must not run after a
     * constructor has filled them.
     */
    fun reset() {
        when (type) {
            2 -> {
                holder = null
                enabled = false
                requests = null
            }

            else -> {
                holder = null
                enabled = false
                requests = null
            }
        }
    }

    /**
     * Used by the request-tracking role. A null request counts as removed and returns true. A real
     * request is cleared only when it was in the tracked set or the pending set.
     */
    @Suppress("UNCHECKED_CAST")
    fun removeRequest(request: Request?): Boolean {
        if (request == null) {
            return true
        }

        val removedFromRequests = (requests as MutableSet<Request>).remove(request)
        val removedFromPaused = (holder as MutableSet<Request?>).remove(request)

        // Both removals run before this test. Folding them into a single || expression would skip
        // the pending set whenever the tracked set already held the request.
        val removed = removedFromPaused || removedFromRequests
        if (removed) {
            request.clear()
        }
        return removed
    }

    /**
     * Opens a reader for the input, picks a stream extractor once, and then reads the whole stream
     * through it. The reader is always closed at the end.
     */
    @Throws(IOException::class)
    fun extractMedia(inputSource: VideoInput) {
        // The length comes from getLength and bounds the MediaInput built below.
        val audioLength: Long = getLength(inputSource)

        val (uri, dataSource) = when (inputSource) {
            is FileSource -> {
                val uri = Uri.fromFile(File(inputSource.path))
                // File inputs are read directly from a file URI.
                Pair<Uri, DataReader>(uri, FileDataReader(false).apply {
                    open(DataRequest(uri))
                })
            }

            is FileDescriptorInput -> {
                // Descriptor inputs go through a MixedDataReader, which wraps an HTTP reader,
                // under the input's own URI.
                val uri = inputSource.uri
                Pair<Uri, DataReader>(
                    uri,
                    MixedDataReader(inputSource.context, HttpDataReader(null, 8000, 8000, false, RequestHeaders(2))).apply {
                        open(DataRequest(uri))
                    }
                )
            }
        }

        try {
        val extractorInput = MediaInput(dataSource, 0L, audioLength)
        // An extractor chosen on an earlier call stays in holder and is reused, so the selection
        // below runs only on the first call.
        if (holder as StreamExtractor? == null) {
            val factory = ExtractorsProvider()
            val extractors: Array<StreamExtractor> = factory.createExtractors(uri, HashMap())

            // A single candidate is taken without sniffing. An empty array falls into the sniffing
            // loop, finds nothing and throws.
            holder = if (extractors.size != 1) {
                var extractor: StreamExtractor? = null

                // Use the first extractor that recognizes the stream.
                for (candidate in extractors) {
                    try {
                        // Running out of data while sniffing counts as not recognised, and the
                        // loop moves on to the next candidate.
                        if (candidate.sniff(extractorInput)) {
                            extractor = candidate
                            break
                        }
                    } catch (e: EOFException) {
                        // Do nothing.
                    } finally {
                        // The peek position returns to 0 after each attempt, so every candidate
                        // sniffs from the start of the stream.
                        extractorInput.peekPosition = 0
                    }
                }

                extractor ?: throw UnsupportedFormatException("None of the available extractors could read the stream.")
            } else {
                extractors[0]
            }
        }

        val output = ExtractorOutputAdapter(this)
        (holder as StreamExtractor?)?.init(output)

        val position = SeekPosition()
        // Reading stops at end of input (-1) or once enabled becomes true. Clearing it first keeps
        // a stop left over from an earlier run from ending this one at once.
        enabled = false
        val extractor = holder as StreamExtractor?

        if (extractor != null) {
            while (!enabled && extractor.read(extractorInput, position) != -1) {
                // ignore
            }
        }
        } finally {
            dataSource.close()
        }
    }

    /**
     * Registers the default-network callback only when it is not already registered and at least
     * one request is tracked. The current connectivity is recorded first, from whether an active
     * network exists.
     */
    fun registerNetworkCallback() {
        if (!enabled && (requests as Set<*>).isNotEmpty()) {
            val hub = holder as NetworkMonitor
            val managerSupplier = hub.connectivityManager
            val activeNetwork: Network? =
                (managerSupplier.get() as ConnectivityManager).activeNetwork
            hub.isConnected = activeNetwork != null

            // A RuntimeException from registration is logged when WARN logging is enabled for the
            // tag. enabled then stays false, so a later call tries again.
            enabled = try {
                (managerSupplier.get() as ConnectivityManager)
                    .registerDefaultNetworkCallback(hub.networkCallback as ConnectivityManager.NetworkCallback)
                true
            } catch (e: RuntimeException) {
                if (Log.isLoggable("ConnectivityMonitor", Log.WARN)) {
                    Log.w("ConnectivityMonitor", "Failed to register callback", e)
                }
                false
            }
        }
    }

    /**
     * The reverse of registerNetworkCallback: it unregisters only while registered and once no
     * tracked requests remain.
     */
    fun unregisterNetworkCallback2() {
        if (enabled && (requests as Set<*>).isEmpty()) {
            val hub = holder as NetworkMonitor
            (hub.connectivityManager.get() as ConnectivityManager)
                .unregisterNetworkCallback(hub.networkCallback as ConnectivityManager.NetworkCallback)
            enabled = false
        }
    }

    /**
     * For each tracked request that is neither cleared nor complete, clears it and then either
     * begins it again at once or, while paused, parks it in holder.
     */
    @Suppress("UNCHECKED_CAST")
    fun drainRequests() {
        // Works from the list returned by Snapshots.copyOf rather than from the live weak set.
        val snapshot = Snapshots.copyOf(requests as Set<*>) as ArrayList<Request>
        for (request in snapshot) {
            if (!request.isCleared() && !request.isComplete()) {
                request.clear()

                if (!enabled) {
                    request.begin()
                } else {
                    (holder as MutableSet<Request?>).add(request)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun pauseAll() {
        // Clears the paused flag, starts every incomplete request that is not already running, then
        // empties the parked set.
        enabled = false

        val snapshot = Snapshots.copyOf(requests as Set<*>) as ArrayList<Request>

        // Unlike drainRequests, this does not check isCleared, so an incomplete request that is
        // not running is begun even if it was cleared.
        for (request in snapshot) {
            if (!request.isComplete() && !request.isRunning()) {
                request.begin()
            }
        }

        (holder as MutableSet<Request?>).clear()
    }

    /**
     * Unregisters the audio receiver for type 1 and the state receiver for every other type.
     * Because enabled is checked and then cleared, repeated calls do nothing.
     */
    fun unregisterReceiver2(z: Boolean) {
        when (type) {
            1 -> {
                if (enabled) {
                    (holder as Context).unregisterReceiver(requests as AudioStateReceiver)
                    enabled = false
                }
            }

            else -> {
                if (enabled) {
                    (holder as Context).unregisterReceiver(requests as StateReceiver)
                    enabled = false
                }
            }
        }
    }

    /**
     * Needs the type-7 lock in holder, and holder!! throws if it is null. The queue is created on
     * the first enqueue.
     */
    @Suppress("UNCHECKED_CAST")
    fun enqueue(callback: RequestCallback) {
        synchronized(holder!!) {
            if (requests as Queue<RequestCallback>? == null) {
                requests = ArrayDeque<RequestCallback>()
            }
            (requests as Queue<RequestCallback>).add(callback)
        }
    }

    /**
     * Only one caller drains at a time. The enabled flag, set under the lock, makes other callers
     * return at once, and their queued callbacks are handled by the running drainer because it
     * polls until the queue is empty.
     */
    @Suppress("UNCHECKED_CAST")
    fun drainQueue(task: Task) {
        synchronized(holder!!) {
            // Also returns when nothing has ever been enqueued, since the queue is still null
            // then.
            if (requests as Queue<RequestCallback>? == null || enabled) {
                return
            }
            enabled = true
        }

        while (true) {
            // Each callback is taken under the lock but handled outside it. Callbacks can
            // therefore enqueue more work without blocking, and that work is picked up in this
            // same loop.
            synchronized(holder!!) {
                val callback = (requests as Queue<RequestCallback>).poll()
                if (callback == null) {
                    // Clearing the flag under the same lock as the empty poll means a callback
                    // enqueued afterwards is drained by the next caller rather than lost.
                    enabled = false

                    return
                }
                callback
            }.handle(task)
        }
    }

    /**
     * Only the request-tracking role reports the tracked-set size and the paused flag.
     */
    override fun toString(): String {
        return when {
            type == 3 -> {
                "${super.toString()}{numRequests=${(requests as Set<*>).size}, isPaused=${enabled}}"
            }

            else -> super.toString()
        }
    }
}
