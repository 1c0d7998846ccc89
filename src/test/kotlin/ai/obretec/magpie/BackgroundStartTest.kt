package ai.obretec.magpie

import com.rennovel.base.util.log.LogbackFileLogger
import com.rennovel.foundation.log.Log
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import unnamed.DeviceNameStore
import unnamed.IntelligenceAnalytics
import unnamed.LogConfig

/** Jobs 23, 24, 28 from the app's start: file logging into the app's files, analytics, the device name's context. */
@RunWith(AppRunner::class)
class BackgroundStartTest {
    @Test
    fun startSetsUpLoggingAnalyticsAssetsAndDeviceName() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(IntelligenceAnalytics.initialized)
        assertTrue(LogConfig.sinks.any { it is LogbackFileLogger })
        Log.info(Log.Tag.App, "after start")
        assertTrue(File(app.filesDir, "logs/log-latest.txt").readText().contains("INFO  VB_App: after start"))
        assertTrue(DeviceNameStore.context.get() === app)
    }
}
