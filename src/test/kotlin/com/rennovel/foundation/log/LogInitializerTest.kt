package com.rennovel.foundation.log

import android.content.Context
import androidx.startup.AppInitializer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.LogConfig

/** Job 24: the level (debug builds 3, else 4, or the setting) and per-tag switches set up at start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LogInitializerTest {
    @After
    fun tearDown() {
        System.clearProperty("com.rennovel.logtag.vb_camera")
        System.clearProperty("com.rennovel.loglevel")
        LogConfig.level = 4
        LogConfig.enabledTags = -1L
    }

    @Test
    fun levelAndTagSwitchesFromSettings() {
        val context = RuntimeEnvironment.getApplication() as Context
        System.setProperty("com.rennovel.logtag.vb_camera", "false")
        AppInitializer.getInstance(context).initializeComponent(LogInitializer::class.java)
        // The manifest's app is not debuggable, so DebugUtilInitializer leaves the release default 4.
        assertEquals(4, LogConfig.level)
        assertEquals(-1L xor (1L shl Log.Tag.Camera.ordinal), LogConfig.enabledTags)

        System.setProperty("com.rennovel.loglevel", "6")
        LogInitializer().create(context)
        assertEquals(6, LogConfig.level)
    }
}
