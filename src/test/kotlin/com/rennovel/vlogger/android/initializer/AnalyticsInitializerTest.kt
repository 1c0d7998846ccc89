/*
 * Runs AnalyticsInitializer as the app start would, against the shared test server. Folders and
 * preferences are prepared first, then the initializer is called. The test checks several results:
 * the file log sink, the permission report, and the level and enabled flag set from the server's
 * diagnostics.json. With diagnostics on, a process stop uploads logs, a screen-off broadcast
 * becomes a BI event, and a network callback flushes stored events and a location to the server.
 * Every wait polls against a shared deadline.
 */
package com.rennovel.vlogger.android.initializer

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.startup.AppInitializer
import com.rennovel.base.bi.UserPermission
import com.rennovel.base.util.log.LogbackFileLogger
import com.rennovel.foundation.util.PreferencesInitializer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.SharedServer
import unnamed.DiagnosticsUploader
import unnamed.IntelligenceAnalytics
import unnamed.LocationHolder
import unnamed.LogConfig
import unnamed.MmkvStore
import unnamed.RemoteDiagnostics

/** Job 23 at start: file logging, permission report and the server's diagnostics request. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsInitializerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = SharedServer.server

    /**
     * Koin, the log sink, the log level and the diagnostics flag are all process-wide, so they are
     * reset for later tests.
     */
    @After
    fun tearDown() {
        stopKoin()
        LogConfig.sinks.clear()
        LogConfig.level = 4
        RemoteDiagnostics.enabled = false
    }

    @Test
    fun startSetsUpLoggingPermissionsAndDiagnostics() {
        // The server answers the diagnostics request with this file, which asks for logs at level
        // 2.
        File(server.root, "api/diagnostics.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"collectLogs":true,"logLevel":2}""")
        // As the start does before the initializers run.
        unnamed.AppFolders.initFolders(app)
        // Preferences must be initialised before MmkvStore is written below.
        AppInitializer.getInstance(app).initializeComponent(PreferencesInitializer::class.java)
        // CAMERA is stored as granted but never granted to the shadow app, so the report must list
        // it as denied.
        MmkvStore.putValue(UserPermission.CAMERA, true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)

        AppInitializer.getInstance(app).initializeComponent(AnalyticsInitializer::class.java)

        assertTrue(IntelligenceAnalytics.initialized)
        // single() also fails if any other sink was added.
        assertTrue(LogConfig.sinks.single() is LogbackFileLogger)
        val permissions = DiagnosticsUploader.grantedPermissions
        assertTrue(UserPermission.RECORD_AUDIO in permissions.granted)
        // A permission stored as granted and now refused is reported as denied.
        assertTrue(UserPermission.CAMERA in permissions.denied && UserPermission.CAMERA !in permissions.granted)
        // The diagnostics reply arrives asynchronously, so this polls until it sets level 2 or 10
        // s pass.
        val deadline = System.currentTimeMillis() + 10_000
        while (LogConfig.level != 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(2, LogConfig.level)
        assertTrue(RemoteDiagnostics.enabled)

        // With diagnostics on, going to the background uploads the logs of the signed-in user.
        IntelligenceAnalytics.userId = "u2"
        // This call stands in for the process going to the background.
        IntelligenceAnalytics.onStop(androidx.lifecycle.ProcessLifecycleOwner.get())
        val logs = File(server.root, "upload/usvtr-client-logs/client_uploaded_logs/magpie/android/u2")
        // Each later wait extends the one deadline, so this wait allows up to 20 s from its start.
        while (logs.walk().none { it.name == "log-latest_copy.txt" } && System.currentTimeMillis() < deadline + 10_000) Thread.sleep(50)
        assertTrue(logs.walk().any { it.name == "log-latest_copy.txt" })

        // The screen going off is a BI event; the network coming up sends the stored events.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // The broadcast is only delivered once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Each registered network callback is told a network is available, which triggers sending
        // the stored events.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        val bi = File(server.root, "bi")
        val sent = { bi.walk().filter { it.isFile }.map { it.readText() }.toList() }
        while (sent().none { "ScreenOffEvent" in it } && System.currentTimeMillis() < deadline + 20_000) Thread.sleep(50)
        assertTrue(sent().any { "ScreenOffEvent" in it })
        // Besides CAMERA, SYSTEM_ALERT_WINDOW is also reported denied; the serialised report lists
        // both in that order.
        assertTrue(sent().any { "\"denied\":[\"CAMERA\",\"SYSTEM_ALERT_WINDOW\"]" in it })
        // A location must be obtained as part of the same start.
        while (LocationHolder.location == null && System.currentTimeMillis() < deadline + 20_000) Thread.sleep(50)
        assertTrue(LocationHolder.location != null)
    }
}
