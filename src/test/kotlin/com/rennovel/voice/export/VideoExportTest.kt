/*
 * Runs a video export end to end. openExport registers extractor tracks for a one-second clip, an
 * audio encoder, a WAV BGM and the Album provider, then starts VideoExportActivity with their
 * paths as extras. deliverCommand takes the service intent the activity queued and hands it to
 * VideoExportService, so it must run after openExport. It builds the service on its first call and
 * reuses that instance for later commands such as Stop. Each test then polls VideoExporter's state
 * flows and checks the screen, the progress (100) and result (101) notifications, the album file,
 * and whether the service stopped itself.
 */
package com.rennovel.voice.export

import ai.obretec.magpie.AppProcess
import ai.obretec.magpie.AppRunner
import ai.obretec.magpie.Start
import android.Manifest
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import unnamed.ExportErrorCode
import unnamed.ExportFailed
import unnamed.ExportFinished
import unnamed.VideoExporter

/** Job 21: a video export from VideoExportActivity, run by VideoExportService, into the album. */
@RunWith(AppRunner::class)
class VideoExportTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Android's media store for the test: each inserted row is a file under the app's cache. */
    class Album : ContentProvider() {
        val files = mutableMapOf<Uri, File>()
        override fun onCreate() = true
        // Ids count from 1 while file names count from 0, because files.size is read before the
        // new entry is stored: the first insert yields .../1 backed by album0, which the first
        // test reads and shares.
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri, files.size + 1L).also { files[it] = File(context!!.cacheDir, "album${files.size}") }
        // Throws on a Uri that insert never returned, since the map lookup is forced non-null.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(files[uri]!!, ParcelFileDescriptor.parseMode(mode))
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    /**
     * Writes a 44-byte PCM WAV header before the samples: mono, 44100 Hz, 16-bit, so the byte rate
     * is 88200 and the block size is 2. 88200 bytes of PCM therefore last one second, matching the
     * 1000 ms duration registered for the BGM.
     */
    private fun wav(file: File, pcm: ByteArray) = file.apply {
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + pcm.size)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(44100).putInt(88200).putShort(2)
            .putShort(16).put("data".toByteArray()).putInt(pcm.size)
        writeBytes(header.array() + pcm)
    }

    /** A one-second video with its own sound, a BGM and an empty project, opened for export as the editor opens it. */
    private fun openExport(encode: (ByteBuffer, ByteBuffer) -> Unit = { input, output -> output.put(input) }): VideoExportActivity {
        // Granted up front; the tests read the progress and result notifications the service
        // posts.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The file holds only 16 zero bytes; what the exporter reads comes from the extractor
        // tracks registered for its DataSource below.
        val video = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        val source = DataSource.toDataSource(app, Uri.fromFile(video))
        // Each source gets its own byte value (7 for video, 1 for the clip's sound, 2 for the
        // BGM), so the album file's bytes can be counted per source.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), ByteArray(3000) { 7 })
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/raw", 44100, 1), ByteArray(88200) { 1 })
        // Input and output buffers are 8192 bytes. The default encode copies input to output
        // unchanged, and tests swap it for one that throws or blocks.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(8192, 8192, encode))
        Robolectric.setupContentProvider(Album::class.java, "media")
        val bgm = wav(File(app.filesDir, "bgm.wav"), ByteArray(88200) { 2 })
        ShadowMediaMetadataRetriever.addMetadata(bgm.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        val project = File(app.filesDir, "project").apply { mkdirs() }
        val intent = Intent(app, VideoExportActivity::class.java)
            .putExtra("export_video_path", Uri.fromFile(video).toString())
            .putExtra("export_bgm_path", bgm.path)
            .putExtra("export_project_folder", project.path)
        // setup() moves the activity through create, start and resume; idle then lets the work it
        // posted run before the test goes on.
        return Robolectric.buildActivity(VideoExportActivity::class.java, intent).setup().get().also { AppProcess.idle() }
    }

    /** Plays Android's part: hands the service the next command the app sent it. */
    private fun deliverCommand(service: VideoExportService?): VideoExportService {
        val command = shadowOf(app).nextStartedService
        // Passing the running service lets a later command, such as Stop, reach the instance that
        // is exporting rather than a new one.
        val target = service ?: Robolectric.buildService(VideoExportService::class.java, command).create().get()
        target.onStartCommand(command, 0, 1)
        return target
    }

    /**
     * Idles in 50 ms steps for up to 20 s; the final assert fails the test if done is still false
     * at the deadline.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) AppProcess.idle(50)
        assertTrue(done())
    }

    private fun click(activity: VideoExportActivity, text: String) {
        // A node's Text list is joined before comparing; first throws if no node shows exactly
        // this text.
        Start.nodes(activity).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == text }
            .config[SemanticsActions.OnClick].action!!.invoke()
        AppProcess.idle()
    }

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Test
    fun exportReachesTheAlbumWithProgressAndResultNotifications() {
        val activity = openExport()
        val service = deliverCommand(null)
        assertEquals(100, shadowOf(service).lastForegroundNotificationId)
        val exporter = VideoExporter.sessionLazy.value.listener as VideoExporter
        await { exporter.progressState.value is ExportFinished }

        assertTrue(Start.screenText(activity).toString(), "Export complete" in Start.screenText(activity))
        assertEquals("Export complete", notifications.getNotification(101).extras.getString("android.title"))
        assertTrue(shadowOf(service).isStoppedBySelf)
        // In the album: the video track as it was, and a second of sound that is the BGM alone (the video's own is muted).
        val saved = File(app.cacheDir, "album0").readBytes()
        // 91188 bytes: the 3000-byte video track plus the 88200-byte BGM, leaving no room for the
        // clip's own 88200 bytes.
        assertEquals(3000 + 88200, saved.size)
        // With the pass-through encoder the BGM's bytes of 2 arrive unchanged, so each count
        // equals its source's size.
        assertEquals(3000 to 88200, saved.count { it == 7.toByte() } to saved.count { it == 2.toByte() })

        click(activity, "Share")
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "video/mp4", share.action to share.type)
        assertEquals("content://media/external/video/media/1", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        click(activity, "Done")
        // Done removes the result notification as well as finishing the activity.
        assertNull(notifications.getNotification(101))
        assertTrue(activity.isFinishing)
    }

    /**
     * Any node carrying progress-bar range info counts as a spinner.
     */
    private fun spinning(activity: VideoExportActivity) = Start.nodes(activity).any { SemanticsProperties.ProgressBarRangeInfo in it.config }

    @Test
    fun aFailedExportIsToldWithoutASpinner() {
        val activity = openExport { _, _ -> throw IllegalStateException("encoder gone") }
        deliverCommand(null)
        val exporter = VideoExporter.sessionLazy.value.listener as VideoExporter
        await { exporter.exportResultView.value is ExportFailed }
        // One more idle lets the screen redraw after the state change before its text is read.
        AppProcess.idle()
        assertTrue("Export failed" in Start.screenText(activity))
        assertFalse(spinning(activity))
    }

    @Test
    fun stopActionCancelsTheExport() {
        // Holds the encoder on its first buffer until released, keeping the export in progress
        // while the test stops it.
        val encoding = CountDownLatch(1)
        val activity = openExport { input, output -> encoding.await(); output.put(input) }
        val service = deliverCommand(null)
        val exporter = VideoExporter.sessionLazy.value.listener as VideoExporter
        await { exporter.exportResultView.value != null }
        val progress = notifications.getNotification(100).extras
        // Max 100 at 0, since no buffer has been encoded yet.
        assertEquals(100 to 0, progress.getInt("android.progressMax") to progress.getInt("android.progress"))
        assertTrue(spinning(activity))

        activity.onBackPressedDispatcher.onBackPressed()
        AppProcess.idle()
        click(activity, "Stop")
        // The Stop click queued another service command; delivering it to the same service starts
        // the cancel.
        deliverCommand(service)
        // Gives the cancel time to land before the encoder is released, so the export ends as
        // cancelled rather than finished.
        AppProcess.idle(500)
        encoding.countDown()
        await { exporter.exportResultView.value is ExportFailed }
        AppProcess.idle()

        // A user stop is reported as ExportFailed with the UserCancel code, and no result
        // notification is left behind.
        assertEquals(ExportErrorCode.UserCancel.value, (exporter.exportResultView.value as ExportFailed).code)
        assertNull(notifications.getNotification(101))
        assertTrue(activity.isFinishing)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
