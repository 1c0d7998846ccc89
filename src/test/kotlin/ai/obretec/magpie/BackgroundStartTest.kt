/*
 * Checks that one ordinary app start, run through AppRunner with the manifest's providers, leaves
 * four things in place. Analytics is initialised, the logback file logger is a sink, the model
 * label file is copied, and the device name is stored in default MMKV.
 */
package ai.obretec.magpie

import com.rennovel.base.util.log.LogbackFileLogger
import com.rennovel.foundation.log.Log
import com.tencent.mmkv.MMKV
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import unnamed.DeviceNameStore
import unnamed.IntelligenceAnalytics
import unnamed.LogConfig

/** Jobs 23, 24, 26, 28 from the app's start: file logging, analytics, the AI model assets and the stored device name. */
@RunWith(AppRunner::class)
class BackgroundStartTest {
    @Test
    fun startSetsUpLoggingAnalyticsAssetsAndDeviceName() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(IntelligenceAnalytics.initialized)
        assertTrue(LogConfig.sinks.any { it is LogbackFileLogger })
        Log.info(Log.Tag.App, "after start")
        // A line logged after start must already reach the live log file, which shows the file
        // sink is wired in, not just registered.
        assertTrue(File(app.filesDir, "logs/log-latest.txt").readText().contains("INFO  VB_App: after start"))
        assertTrue(DeviceNameStore.context.get() === app)
        // The bundled labels replace whatever was there. This exact content is what the asset copy
        // writes.
        assertEquals("background\nperson\n", File(app.filesDir, "assets/labels.txt").readText())
        // The name that DeviceNameStore reports must be the one persisted under this MMKV key.
        assertEquals(DeviceNameStore.deviceName(), MMKV.defaultMMKV().decodeString("com.rennovel.foundation.util.DeviceNameManager.deviceNameKey.v2"))
    }
}
