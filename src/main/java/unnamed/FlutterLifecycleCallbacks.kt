/*
 * Keeps BoostConfigHolder's top activity current: every create, start or resume stores that
 * activity, and destroying the stored activity clears it. Pause, stop and state saving leave the
 * stored activity unchanged.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Keeps FlutterBoost's top activity: the last activity created, started or resumed. */
class FlutterLifecycleCallbacks(private val backForegroundEventOverridden: Boolean) :
    Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        BoostConfigHolder.instance.topActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        BoostConfigHolder.instance.topActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        BoostConfigHolder.instance.topActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // The identity check matters when an older activity is destroyed after a newer one became
        // top. For example, if A is destroyed after B resumed, B stays stored.
        if (BoostConfigHolder.instance.topActivity === activity) {
            BoostConfigHolder.instance.topActivity = null
        }
    }
}
