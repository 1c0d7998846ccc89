package unnamed

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay

/**
 * Counts launches that end before the app has run for a while; MagpieInitializer switches to safe
 * mode past three of them.
 */
object CrashOnLaunchManager {
    lateinit var preferences: SharedPreferences

    @Volatile
    var inSafeMode = false

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** A launch that runs this long did not crash on launch. */
    const val LAUNCH_SURVIVED_MS = 10_000L

    fun saveLaunchCount(count: Int) {
        preferences.edit().putInt("com.rennovel.safemode.CrashOnLaunchManager.count", count).commit()
    }
}

/** Kind 2: once the launch has run for LAUNCH_SURVIVED_MS, the launch count starts again from zero. */
class CrashOnLaunchTask(private val kind: Int, private val unused: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 2) {
            delay(CrashOnLaunchManager.LAUNCH_SURVIVED_MS)
            CrashOnLaunchManager.saveLaunchCount(0)
        }
    }
}
