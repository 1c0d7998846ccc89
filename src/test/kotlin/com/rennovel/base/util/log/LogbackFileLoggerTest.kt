/*
 * Exercises LogbackFileLogger on its own under plain Robolectric. Log facade calls are filtered by
 * LogConfig's level and per-tag bit mask, then written to filesDir/logs/log-latest.txt. uploadLogs
 * sends a copy to the shared test server under a path built from the user id and device id.
 */
package com.rennovel.base.util.log

import android.content.Context
import com.rennovel.foundation.log.Log
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.SharedServer
import unnamed.DeviceFileUtils
import unnamed.IntelligenceAnalytics
import unnamed.LogConfig

/** Job 24: facade lines pass the level and tag gate, reach logback's file, and the logs upload to the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LogbackFileLoggerTest {
    /**
     * Both fields are read when each test instance is built, so the server is already up before
     * the test body runs.
     */
    private val context = org.robolectric.RuntimeEnvironment.getApplication() as Context
    private val server = SharedServer.server

    /**
     * LogConfig is process-wide, so the sink, level 4 and the all-tags mask are restored for later
     * tests.
     */
    @After
    fun tearDown() {
        LogConfig.sinks.clear()
        LogConfig.level = 4
        LogConfig.enabledTags = -1L
    }

    @Test
    fun linesReachTheLogFileAndUpload() {
        com.tencent.mmkv.MMKV.initialize(context)
        val logger = LogbackFileLogger(context)
        LogConfig.sinks.add(logger)
        // Clearing the Camera bit turns that tag off at every level.
        LogConfig.enabledTags = LogConfig.enabledTags and (1L shl Log.Tag.Camera.ordinal).inv()
        Log.info(Log.Tag.App, "launch %d", 3)
        // Debug is below the default level 4, so this line is dropped.
        Log.debug(Log.Tag.App, "below the level")
        Log.error(Log.Tag.Camera, "tag switched off")
        Log.error(Log.Tag.Player, "failed", IllegalStateException("boom"))
        val live = File(context.filesDir, "logs/log-latest.txt")
        val text = live.readText()
        assertTrue(text, text.contains("INFO  VB_App: launch 3"))
        // A throwable's class and message follow the line on the next line of the file.
        assertTrue(text, text.contains("ERROR VB_Player: failed\njava.lang.IllegalStateException: boom"))
        assertFalse(text.contains("below the level") || text.contains("switched off"))

        IntelligenceAnalytics.userId = "u1"
        logger.uploadLogs()
        // The upload key holds the user id set above, the device id and the copy's file name.
        val key = "upload/usvtr-client-logs/client_uploaded_logs/magpie/android/u1/${DeviceFileUtils.deviceId}/log-latest_copy.txt"
        val uploaded = File(server.root, key)
        // The upload runs asynchronously, so the test polls for up to 10 s until the file appears
        // on the server.
        val deadline = System.currentTimeMillis() + 10_000
        while (!uploaded.exists() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(text, uploaded.readText())
        // The live file stays where logback writes; only its copy went up.
        Log.warn(Log.Tag.App, "after upload")
        assertTrue(live.readText().contains("after upload"))
        // Only the copy is uploaded; no log-latest.txt appears in the server folder.
        assertEquals(listOf("log-latest_copy.txt"), File(server.root, key).parentFile.list()!!.toList())
    }
}
