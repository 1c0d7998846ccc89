/*
 * Runs AIModelInitializer through androidx.startup and checks two things. Shipped model files are
 * copied into filesDir/assets, overwriting stale ones. The bundled remote asset list is parsed
 * into AIModelAssets.
 */
package com.rennovel.vlogger.android.initializer

import android.content.Context
import androidx.startup.AppInitializer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.AIModelAssets

/** Job 26: at start the bundled asset list is read and the shipped model files land in filesDir/assets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AIModelInitializerTest {
    @Test
    fun bundleReadAndModelFilesCopied() {
        val context = RuntimeEnvironment.getApplication() as Context
        // The stale file is longer than the shipped one, so a copy that did not truncate would
        // leave old bytes at the end.
        val stale = File(context.filesDir, "assets/labels.txt").apply { parentFile!!.mkdirs(); writeText("old and longer\n") }
        AppInitializer.getInstance(context).initializeComponent(AIModelInitializer::class.java)
        assertEquals("background\nperson\n", stale.readText())
        // The bundle's fourth part lists the remote files to fetch first.
        assertEquals(listOf("segment_android.zip"), AIModelAssets.remoteAssetsBundle.fourth.firstAssets)
    }
}
