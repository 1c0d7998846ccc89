package unnamed

import android.app.Activity
import android.content.Context

/**
 * The FlutterBoost host: the route handler that opens Flutter pages, and the top activity that
 * FlutterLifecycleCallbacks keeps.
 */
class BoostConfigHolder private constructor() {
    /** Set when the app handles foreground and background events itself. */
    var verbose = false

    @JvmField
    var topActivity: Activity? = null

    private val host = Host()

    fun host(): Host = host

    fun topActivity(): Activity = topActivity ?: throw IllegalStateException("No activity is shown")

    /** The context that starts Flutter pages: the top activity. */
    fun applicationContext(): Context = topActivity()

    class Host {
        var lifecycleListener: RouteHandler? = null
    }

    companion object {
        @JvmField
        val instance = BoostConfigHolder()
    }
}
