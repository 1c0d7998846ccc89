/*
 * Groups many small deferred actions into one Runnable that picks its action from kind when run.
 * Each case first casts target to the type that case works on, then performs a short sequence on
 * it. These actions include handing off to an executor, releasing surfaces, counting down under a
 * lock, attaching a Flutter engine to an activity, draining a task queue, recording audio, pumping
 * messages, persisting a queue and priming a codec. Several cases loop or block on the calling
 * thread, so the thread that runs them matters.
 */
package unnamed

import android.content.SharedPreferences
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import android.view.Surface
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView
import io.flutter.embedding.engine.systemchannels.PlatformChannel
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.platform.PlatformPlugin
import io.flutter.plugin.platform.PlatformViewsController
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * The pairing of kind and target must match: a target of the wrong type fails with
 * ClassCastException inside run. Any kind not listed falls through to PlatformViewsController.a,
 * which also casts target.
 */
class DeferredTask(private val target: Any?, private val kind: Int) : Runnable {


    override fun run() {

        when (kind) {
            // Kind 2 does no work on the calling thread. It wraps the task in a StreamHolder with
            // code 27 and submits it to the task's executor, which must be a SerialExecutor.
            2 -> {
                val task = target as StreamTask
                val loop = task.executor as SerialExecutor
                val streamRequest = StreamHolder(task, 27)
                loop.execute(streamRequest)
                return
            }
            // Players are detached from the surface while it is still valid, and only then are x
            // and y released and set to null. A second run therefore finds nulls and does nothing
            // beyond the null-safe release calls.
            10 -> {
                val swipeHost = target as SphericalGLSurfaceView
                val surface: Surface? = swipeHost.y
                if (surface != null) {
                    val list = swipeHost.c as CopyOnWriteArrayList<SurfaceListenerEntry>
                    for (rs in list) {
                        rs.player.setSurface(null)
                    }
                }
                swipeHost.x?.release()
                surface?.release()
                swipeHost.x = null
                swipeHost.y = null
            }
            // The count goes down by one under the lock unless the host is shut down. Going from 1
            // to 0 calls onCountReached once. A further run gives -1, which stores an
            // IllegalStateException in pendingError instead. The inner synchronized on the same
            // lock is reentrant, so it does not block.
            7 -> {
                val host = target as PendingCounter
                synchronized(host.lock) {
                    if (!host.shutdown) {
                        val count = host.pendingCount - 1
                        host.pendingCount = count
                        if (count <= 0) {
                            if (count < 0) {
                                val e = IllegalStateException()
                                synchronized(host.lock) {
                                    host.pendingError = e
                                    Unit
                                }
                            } else {
                                host.onCountReached()
                            }
                        }
                    }
                }
            }
            17 -> {
                // The engine is attached to the activity only while attached is false, and the
                // platform plugin is created lazily inside that branch. Whether or not the attach
                // happens on this run, system UI overlays are updated afterwards, and that step
                // needs platformPlugin to be set.
                val host = target as EngineHostActivity
                if (DebugFlags.enabled) {
                    val k = EngineHostActivity.ACTIVITY_FLAGS
                    Log.d("FlutterBoost_java", "#attachToEngineIfNeeded: $host")
                }
                if (!host.attached) {
                    if (DebugFlags.enabled) {
                        Log.d("FlutterBoost_java", "#performAttach: $host")
                    }
                    val controller = host.flutterEngine.activityControlSurface
                    val activity = host.exclusiveAppComponent
                    controller.attachToActivity(activity, host.lifecycle)
                    if (host.platformPlugin == null) {
                        val activity3 = host.activity
                        val channel3 = host.flutterEngine.platformChannel
                        val plugin = PlatformPlugin(activity3, channel3, host)
                        host.platformPlugin = plugin
                        val style = host.systemChromeStyle
                        if (style != null) {
                            // Applies the stored style through the plugin's non-public setter.
                            try {
                                val method = PlatformPlugin::class.java.getDeclaredMethod(
                                    "setSystemChromeSystemUIOverlayStyle",
                                    PlatformChannel.SystemChromeStyle::class.java
                                )
                                // Access must be forced before the call. A missing method only
                                // prints a stack trace, and the attach goes on without the style.
                                // Errors thrown by the call, or access errors, are rethrown as
                                // RuntimeException and abort the run.
                                method.isAccessible = true
                                method.invoke(plugin, style)
                            } catch (e2: NoSuchMethodException) {
                                e2.printStackTrace()
                            } catch (e2: InvocationTargetException) {
                                throw RuntimeException(e2)
                            } catch (e2: IllegalAccessException) {
                                throw RuntimeException(e2)
                            }
                        }
                    }
                    val engine = host.flutterEngine
                    val viewportMetricsChannel = host.flutterView
                    viewportMetricsChannel.attachToFlutterEngine(engine)
                    // The flag is set only after the view is bound. If anything earlier throws, it
                    // stays false and a later run retries the whole attach.
                    host.attached = true
                }
                val waterfallGestureHandler = host.delegate
                waterfallGestureHandler.javaClass
                if (DebugFlags.enabled) {
                    Log.d("FlutterBoost_java", "#onUpdateSystemUiOverlays: $host")
                }
                val platformPlugin = host.platformPlugin
                // Once the host is attached the plugin is expected to exist; a null here throws
                // AssertionError instead of updating overlays.
                if (platformPlugin == null) {
                    throw AssertionError()
                }
                platformPlugin.updateSystemUiOverlays()
            }
            9 -> {
                val seeker = target as DefaultTimeBar
                val i = DefaultTimeBar.R0
                seeker.d(false)
            }
            19 -> {
                // Runs queued tasks in order while no task is active. The queue and activeTask are
                // re-read each pass, so a runnable that sets activeTask stops the drain right
                // after itself. An entry is removed only after its runnable returns, so one that
                // throws stays at the head.
                val updater = target as TaskQueueRunner
                while (true) {
                    val q = updater.pendingTasks
                    if (q.isEmpty() || updater.activeTask != null) return
                    val task = q[0] as QueuedTask
                    task.runnable.run()
                    q.removeAt(0);
                }
            }
            13 -> {
                val host = target as com.google.android.material.textfield.d
                val menu = host.e
                val isShowing: Boolean = menu.isPopupShowing()
                host.t(isShowing)
                host.j = isShowing
            }
            3 -> {
                val scroller = target as ScrollTarget
                val options = FeatureToggle.current
                scroller.invalidate()
            }
            18 -> {
                // The whole recording session runs on the current thread. It creates the sink and
                // format, starts the AudioRecord, then reads chunks and writes the non-empty ones
                // until isRunning turns false. While paused with a sink present, it blocks on
                // resumeSignal and rechecks isRunning after waking, so a stop during a pause exits
                // without another read. Any exception goes to listener.onError, and release runs
                // in every case.
                val encoder = target as AudioEncoderTask

                try {
                    val provider = encoder.createEncoder()
                    val path = encoder.config
                    val triple = provider.create(path, encoder)
                    val writer = triple.first as AudioSink
                    val channelCount = triple.second as MediaFormat
                    val config = AudioRecorder(path, channelCount)
                    encoder.recorder = config
                    config.audioRecord.startRecording()
                    encoder.sink = writer
                    writer.start()
                    encoder.onStarted()
                    while (encoder.isRunning()) {
                        val block = encoder.sink
                        if (block != null && encoder.paused.get()) {
                            encoder.resumeSignal.acquire()
                            if (!encoder.isRunning()) break
                        }
                        val recorder = encoder.recorder!!
                        val data = recorder.read()
                        if (data.isNotEmpty()) {
                            val step = encoder.sink!!
                            step.write(data)
                        }
                    }
                } catch (e: Exception) {
                    val listener = encoder.listener as ErrorListener
                    listener.onError(e)
                } finally {
                    encoder.release()
                }
            }
            8 -> {
                val manager = target as RefreshableView
                val flags = RefreshableView.DEFAULT_FLAGS
                manager.refresh()
            }
            12 -> {
                val field = target as com.google.android.material.textfield.b
                field.t(true)
            }
            22 -> {
                val result = target as ConnectivityStreamHandler
                val pendingResult: EventChannel.EventSink = result.eventSink
                val sourceManager = result.connectivity

                val activeNetwork: Network? =
                    (sourceManager.connectivityManager as ConnectivityManager).activeNetwork

                // getNetworkCapabilities returns null for a null network, so describe receives
                // null when there is no active network. Its result is sent to the Flutter event
                // sink.
                val capabilities =
                    (sourceManager.connectivityManager as ConnectivityManager).getNetworkCapabilities(activeNetwork)
                val value = ConnectivityChecker.describe(capabilities)

                pendingResult.success(value)
            }
            21 -> {
                val channel = target as MessagePump
                // Polling in 100 ms slices makes stopped be rechecked at least that often. Once
                // finishing is set, the loop ends as soon as the queue is empty; an interrupt also
                // ends it. For example, finishing with two queued messages handles both, then
                // breaks on the empty check.
                while (!channel.stopped) {
                    try {
                        val message = channel.queue.poll(100L, TimeUnit.MILLISECONDS) as PumpMessage?
                        if (message != null) {
                            channel.handle(message)
                        }
                        if (!channel.finishing) {
                            continue
                        }
                        if (!channel.queue.isEmpty()) {
                            continue
                        }
                    } catch (e2: InterruptedException) {
                        // An interrupt ends the loop.
                    }
                    break
                }
            }
            6 -> {
                val pool = target as PendingCompletion
                pool.complete(null)
            }
            15 -> {
                // Each entry is written followed by the separator, so a non-empty queue always
                // ends with one. For example, [a, b] with "," stores "a,b,", and an empty queue
                // stores "". The deque's monitor is held while iterating and during the
                // synchronous commit.
                val prefs = target as PersistedQueue
                val channel2 = prefs.queue as ArrayDeque<String>
                synchronized(channel2) {
                    val flag = (prefs.preferences as SharedPreferences).edit()
                    val result2 = prefs.key as String?
                    val builder = StringBuilder()
                    for (value4 in channel2) {
                        builder.append(value4)
                        builder.append(prefs.separator as String)
                    }
                    flag.putString(result2, builder.toString()).commit()
                }
                return
            }
            16 -> {
                // Logs a warning naming the intent's action, then completes the completion with
                // null so whatever waits on it can proceed.
                val queueEntry = target as IntentTimeout
                val binder = queueEntry.intent
                val value2 = binder.action
                Log.w("FirebaseMessaging", "Service took too long to process intent: $value2 finishing.")
                queueEntry.completion.complete(null)
            }
            1 -> {
                // When the future is not cancelled, get blocks the current thread until it
                // finishes. An exception from get is passed to er4.s instead of escaping run.
                val task = target as FutureHandle
                val value3: ExecutorService = TaskExecutors.executor
                val value5 = task as CachedFuture
                if (!value5.isCancelled) {
                    try {
                        value5.get()
                    } catch (e: Exception) {
                        er4.s(e)
                    }
                }
            }
            4 -> {
                val decoder = target as AnalyticsDispatcher
                // The time is read once and used both as the send time and inside the
                // EventCallback, so both see the same value. Listeners are released only after
                // sendEvent returns.
                val numerator = decoder.currentEventTime()
                val p10 = 1028
                val value4 = 4

                decoder.sendEvent(numerator, p10, EventCallback(numerator, value4))
                decoder.listeners.release()
            }
            20 -> {
                // With a codec present, it starts the codec and keeps queuing the header bytes
                // until outputFormat becomes non-null, then stops it; a null codec means nothing
                // happens. Input slots without a buffer are skipped by index, and the inner loop
                // retries until queueInput returns an accepted result.
                val hint = target as CodecPrimer
                val state = hint.codec as Codec?

                if (state != null) {

                    state.start()

                    while (hint.outputFormat == null) {

                        val headerBytes = hint.header as ByteArray
                        val metadata = headerBytes.size.toLong()

                        var target: mo4? = null

                        do {
                            val pair = (hint.codec as Codec).dequeueInput()
                            val buffer = pair.buffer as ByteBuffer?
                            if (buffer == null) {
                                (hint.codec as Codec).skipInput(pair.index)
                            } else {
                                buffer.put(headerBytes, 0, metadata.toInt())
                                target = (hint.codec as Codec).queueInput(headerBytes.size, pair.index, 0L, 0)
                            }
                        } while (target == null || target.b < 0)
                    }

                    (hint.codec as Codec).stop()

                }
            }
            5 -> {
                // The released flag makes this run-once. The callback is detached from pending if
                // one exists, the handle is removed from host.handlers, and later runs do nothing.
                val handle = target as HandlerReleaser
                if (!handle.released) {
                    val token = handle.pending
                    token?.detach(handle.callback)
                    val tracker = handle.host
                    tracker.handlers.remove(handle);
                    handle.released = true;
                }
            }
            14 -> {
                val provider = target as SessionProvider
                val banner = SessionProvider.LOCK
                provider.setEnabled(false)
            }
            0 -> {
                val dialog = target as DialogFragmentHost
                val dialogName = DialogFragmentHost.DEFAULT_STYLE
                dialog.update()
            }
            else -> PlatformViewsController.a(target as PlatformViewsController)
        }
    }
}
