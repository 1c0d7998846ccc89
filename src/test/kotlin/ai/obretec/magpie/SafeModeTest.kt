/*
 * Drives the launch counter of CrashOnLaunchManager through AppProcess.relaunch, which ends the
 * previous process state and reruns providers and Application.onCreate. Each start counts one
 * launch of the current version code. The fourth start turns on safe mode, which skips the Koin
 * bridge and the Flutter engine and opens a Compose dashboard. The second test shows that a broken
 * MMKV folder forces safe mode, and that a stored version code differing from the app's resets the
 * count.
 */
package ai.obretec.magpie

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.rennovel.safemode.SafeModeDashboardActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CrashOnLaunchManager
import unnamed.FlutterRouter
import unnamed.VoiceFlutterBridgeManager

@RunWith(AppRunner::class)
class SafeModeTest {
    /**
     * The count is read fresh on each use, because every relaunch rewrites it.
     */
    private val count get() = CrashOnLaunchManager.preferences.getInt("com.rennovel.safemode.CrashOnLaunchManager.count", 0)

    @Test
    fun fourthLaunchOfAVersionOpensTheDashboardWithOnlyTheBaseModule() {
        // The runner's own start is launch 1, so two relaunches bring the count to 3.
        repeat(2) { AppProcess.relaunch() }
        assertEquals(3 to false, count to CrashOnLaunchManager.inSafeMode)
        AppProcess.relaunch()
        assertEquals(4 to true, count to CrashOnLaunchManager.inSafeMode)
        // In safe mode only the base module starts: there is no voice bridge in Koin and no
        // Flutter engine.
        assertNull(KoinJavaComponent.getOrNull<VoiceFlutterBridgeManager>(VoiceFlutterBridgeManager::class.java))
        assertNull(FlutterRouter.flutterEngine)

        val dashboard = AppProcess.launchMain()!!
        assertEquals(SafeModeDashboardActivity::class.java, dashboard.javaClass)
        val text = Start.screenText(dashboard)
        assertTrue(text.toString(), "Demo App encountered an issue. Reach out to our support team for help." in text)
        assertTrue("support@app.example" in text)
        // No server recognises the app here: the integrity check fails and warns.
        assertTrue(text.any { it.startsWith("There is an integrity issue") })

        // The button is found by its semantics text and clicked through its OnClick action, with
        // no view touch involved.
        Start.nodes(dashboard).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == "Retry" }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // Retry clears the count and starts MainActivity, so the next start counts from zero.
        assertEquals(0, count)
        assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedPreferencesForceSafeModeAndANewVersionCountsFromZero() {
        val mmkv = File(RuntimeEnvironment.getApplication().filesDir, "mmkv")
        mmkv.deleteRecursively()
        // A plain file where the mmkv folder should be makes the preferences fail.
        mmkv.writeText("not a folder")
        AppProcess.relaunch()
        // The failed start is launch 2 after the runner's first, and it enters safe mode even
        // though the threshold of 4 is not reached.
        assertEquals(2 to true, count to CrashOnLaunchManager.inSafeMode)

        mmkv.delete()
        // A count of 5 would mean safe mode, but version code 0 differs from the running app's.
        // The next start therefore resets the count and records this launch as 1.
        CrashOnLaunchManager.preferences.edit().putInt("com.rennovel.safemode.CrashOnLaunchManager.count", 5).commit()
        CrashOnLaunchManager.preferences.edit().putLong("com.rennovel.safemode.CrashOnLaunchManager.versionCode", 0).commit()
        AppProcess.relaunch()
        assertEquals(1 to false, count to CrashOnLaunchManager.inSafeMode)
    }
}
