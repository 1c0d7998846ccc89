// Stand-in for androidx.lifecycle's ProcessLifecycleOwner: the process's lifecycle, which follows the app's activities.
// It is STARTED/RESUMED when the first activity starts/resumes, and STARTED/CREATED 700 ms after the last one pauses,
// or when the last one stops after that, so that an activity handing over to the next one does not end it.
package androidx.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class ProcessLifecycleOwner private constructor() : LifecycleOwner {
    private val registry = LifecycleRegistry.createUnsafe(this)
    override val lifecycle: Lifecycle get() = registry

    private var started = 0
    private var resumed = 0
    private var pauseSent = true
    private var stopSent = true
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val delayedPause = Runnable {
        dispatchPauseIfNeeded()
        dispatchStopIfNeeded()
    }

    private fun dispatchPauseIfNeeded() {
        if (resumed == 0 && !pauseSent) {
            pauseSent = true
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        }
    }

    private fun dispatchStopIfNeeded() {
        if (started == 0 && pauseSent && !stopSent) {
            stopSent = true
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
    }

    private fun attach(application: Application) {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (++started == 1 && stopSent) {
                    stopSent = false
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                if (++resumed == 1) {
                    if (pauseSent) {
                        pauseSent = false
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                    } else {
                        handler.removeCallbacks(delayedPause)
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {
                if (--resumed == 0) handler.postDelayed(delayedPause, 700)
            }

            override fun onActivityStopped(activity: Activity) {
                started--
                dispatchStopIfNeeded()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        private var instance = ProcessLifecycleOwner()

        @JvmStatic
        fun get(): LifecycleOwner = instance

        /** ProcessLifecycleInitializer's call at start: a new process (as in a new test) gets a new lifecycle. */
        internal fun init(context: Context) {
            instance = ProcessLifecycleOwner().apply { attach(context.applicationContext as Application) }
        }
    }
}
