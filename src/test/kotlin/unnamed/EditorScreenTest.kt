package unnamed

import ai.obretec.magpie.AppProcess
import ai.obretec.magpie.AppRunner
import ai.obretec.magpie.Start
import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.rennovel.voice.editor.EditorActivity
import com.rennovel.voice.export.VideoExportActivity
import io.flutter.plugin.common.BasicMessageChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** Jobs 12 and 16: from the app's start, the editor opens on a project, shows its clips on the timeline, edits them in sheets and records. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w400dp-h860dp")
class EditorScreenTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val folder by lazy { Projects.make(tmp.newFolder("project")) }

    /** The editor on the project, once its clips have loaded (in the background). */
    private fun open(): Activity = AppProcess.open(
        Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java)
            .putExtra("project_folder", folder.path).putExtra("project_id", 7).putExtra("source", "home")
    ).also { editor -> await<List<String>> { Start.screenText(editor).takeIf { "text s1" in it } } }

    /** Runs the main looper until [block] gives a value (at most ten seconds). */
    private fun <T : Any> await(block: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) block()?.let { return it } ?: AppProcess.idle(10)
        return block() ?: throw AssertionError("timed out")
    }

    private fun Activity.node(text: String) = Start.nodes(this).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == text }

    private fun Activity.click(text: String) = node(text).config[SemanticsActions.OnClick].action!!.invoke()

    private fun Activity.viewModel() = ViewModelProvider.create(this as ViewModelStoreOwner)[AudioEditorViewModel::class]

    /** Taps the top strip of the block that shows [text], which opens the block's tools. */
    private fun Activity.openBlock(text: String) {
        val block = node(text).boundsInRoot
        Start.nodes(this).first { SemanticsActions.OnClick in it.config && it.boundsInRoot.bottom == block.top }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Moves the sheet's slider (the second one: the first is the player's seek bar) to [value]. */
    private fun Activity.slide(value: Float) {
        await { Start.nodes(this).filter { SemanticsActions.SetProgress in it.config }.getOrNull(1) }.config[SemanticsActions.SetProgress].action!!.invoke(value)
    }

    /** Play, then pause: playing ends the block's selection, and with it the sheet that locks undo and redo. */
    private fun Activity.closeSheet() {
        Start.nodes(this).first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Play") }.config[SemanticsActions.OnClick].action!!.invoke()
        await { Start.nodes(this).firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Pause") } }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Saves the project's edits (the export panel's Save) and waits for the file [name] to say [what]. */
    private fun Activity.save(name: String, what: String) {
        click("Export")
        click("Save")
        await { File(folder, name).takeIf { it.exists() }?.readText()?.takeIf { what in it } }
    }

    @Test
    fun editorShowsTheProjectsClipsOnTheTimeline() {
        val editor = open()
        val text = Start.screenText(editor)
        // The speech and TTS rows hold the project's clips (the record clip lies past the visible five seconds).
        assertTrue(text.toString(), listOf("text s1", "text s2", "text t1").all { it in text })
        val content = editor.findViewById<ViewGroup>(android.R.id.content)!!
        ((content.getChildAt(0) as ViewGroup).getChildAt(0) as ComposeView).writePng(File("target/editor-screen.png"))
    }

    @Test
    fun aTappedBlocksPitchSheetChangesItsClip() {
        val editor = open()
        editor.openBlock("text s1")
        editor.click("Pitch")
        editor.slide(3f)
        assertEquals(3.0, await { editor.viewModel().speechTrackItemsFlow.value.first { it.id == "c1" }.clip.pitch.takeIf { it != 0.0 } }, 0.01)
    }

    @Test
    fun sheetEditsReachTheSavedProjectAndAreUndoneAndRedone() {
        val editor = open()
        val viewModel = editor.viewModel()
        fun c1() = viewModel.speechTrackItemsFlow.value.first { it.id == "c1" }.clip
        editor.openBlock("text s1")
        // a voice block offers its clip's tools; the track volume is the BGM block's
        assertEquals(listOf("Volume", "Pitch", "Speed"), listOf("Volume", "Pitch", "Speed", "Track volume").filter { it in Start.screenText(editor) })
        editor.click("Volume")
        editor.slide(0.35f)
        await { c1().volume.takeIf { Math.abs(it - 0.35) < 0.01 } }
        // Reset gives the clip the volume it had when the sheet opened
        editor.click("Reset")
        await { c1().volume.takeIf { it == 1.0 } }
        editor.closeSheet()
        editor.click("Undo")
        await { c1().volume.takeIf { Math.abs(it - 0.35) < 0.01 } }
        editor.click("Undo")
        await { c1().volume.takeIf { it == 1.0 } }
        editor.click("Redo")
        await { c1().volume.takeIf { Math.abs(it - 0.35) < 0.01 } }

        // 1.5x plays the clip in two thirds of its time
        editor.openBlock("text s1")
        editor.click("Speed")
        editor.click("1.5x")
        await { c1().takeIf { it.speed == 1.5 } }
        assertEquals(667.0, (c1().playRange.endExclusive - c1().playRange.start).inWholeMilliseconds.toDouble(), 1.0)
        editor.closeSheet()
        editor.click("Undo")
        await { c1().takeIf { it.speed == 1.0 && (it.playRange.endExclusive - it.playRange.start).inWholeMilliseconds == 1000L } }
        editor.click("Redo")
        await { c1().takeIf { it.speed == 1.5 } }
        editor.save("audio_clips.json", "\"speed\":1.5")
        val saved = File(folder, "audio_clips.json").readText().substringAfter("\"id\":\"c1\"").substringBefore("}")
        assertEquals(0.35, saved.substringAfter("\"volume\":").substringBefore(",").toDouble(), 0.001)
    }

    /** Fingers on the screen: a MotionEvent for each of [points] (pointer ids 0, 1 ...). */
    private fun Activity.touch(action: Int, down: Long, points: List<androidx.compose.ui.geometry.Offset>) {
        val properties = points.indices.map { android.view.MotionEvent.PointerProperties().apply { id = it; toolType = android.view.MotionEvent.TOOL_TYPE_FINGER } }
        val coords = points.map { android.view.MotionEvent.PointerCoords().apply { x = it.x; y = it.y; pressure = 1f; size = 1f } }
        Start.composeView(this)!!.dispatchTouchEvent(android.view.MotionEvent.obtain(
            down, android.os.SystemClock.uptimeMillis(), action, points.size, properties.toTypedArray(), coords.toTypedArray(), 0, 0, 1f, 1f, 0, 0, 0, 0
        ))
    }

    /** A finger's tap on the middle of [bounds]. */
    private fun Activity.tap(bounds: androidx.compose.ui.geometry.Rect) {
        val down = android.os.SystemClock.uptimeMillis()
        touch(android.view.MotionEvent.ACTION_DOWN, down, listOf(bounds.center))
        AppProcess.idle(50)
        touch(android.view.MotionEvent.ACTION_UP, down, listOf(bounds.center))
        AppProcess.idle(200)
    }

    /** The timeline rows' buttons (40 dp, left of the rows), top to bottom: speech, TTS, record. */
    private fun Activity.rowButtons() = (40 * resources.displayMetrics.density).toInt().let { size ->
        Start.nodes(this).filter { SemanticsActions.OnClick in it.config && it.size.width == size && it.size.height == size && it.boundsInRoot.left < size }
            .sortedBy { it.boundsInRoot.top }
    }

    /** Two fingers spread on the timeline (on the TTS row, before the project's start), which zooms it in. */
    private fun Activity.zoomIn() {
        val y = node("text t1").boundsInRoot.center.y
        val down = android.os.SystemClock.uptimeMillis()
        fun at(spread: Float) = listOf(androidx.compose.ui.geometry.Offset(120f - spread, y), androidx.compose.ui.geometry.Offset(120f + spread, y))
        touch(android.view.MotionEvent.ACTION_DOWN, down, at(40f).take(1))
        touch(android.view.MotionEvent.ACTION_POINTER_DOWN or (1 shl android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, at(40f))
        for (step in 1..8) { AppProcess.idle(20); touch(android.view.MotionEvent.ACTION_MOVE, down, at(40f + step * 10f)) }
        touch(android.view.MotionEvent.ACTION_POINTER_UP or (1 shl android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, at(120f))
        touch(android.view.MotionEvent.ACTION_UP, down, at(120f).take(1))
    }

    @Test
    fun fingersWorkTheControlsTheSpeedSheetTheRowButtonsAndZoom() {
        val editor = open()
        val viewModel = editor.viewModel()
        fun c1() = viewModel.speechTrackItemsFlow.value.first { it.id == "c1" }.clip
        // the Speed sheet's X closes it
        editor.openBlock("text s1")
        editor.click("Speed")
        editor.click("1.5x")
        await { c1().takeIf { it.speed == 1.5 } }
        val title = editor.node("Adjust clip").boundsInRoot
        editor.tap(Start.nodes(editor).first { SemanticsActions.OnClick in it.config && it.boundsInRoot.left > title.right && it.boundsInRoot.center.y in title.top..title.bottom }.boundsInRoot)
        await { Start.screenText(editor).takeIf { "1.5x" !in it } }
        // a tap on the word "Undo" undoes, not the seek bar above it
        editor.tap(editor.node("Undo").boundsInRoot)
        await { c1().takeIf { it.speed == 1.0 } }

        // two fingers spread on the timeline widen its blocks
        fun s1Width() = editor.node("text s2").boundsInRoot.left - editor.node("text s1").boundsInRoot.left
        val before = s1Width()
        editor.zoomIn()
        await { s1Width().takeIf { it > before * 1.5f } }

        // "Full" opens the fullscreen preview, without the controls
        editor.tap(editor.node("Full").boundsInRoot)
        await { Start.screenText(editor).takeIf { "Undo" !in it } }

        // a project saved with its TTS row off reopens with the row's button off: its first tap turns the row on
        val again = open()
        again.tap(again.rowButtons()[1].boundsInRoot)
        await { again.viewModel().audioClipManager.mixConfigFlow.value.takeIf { it.ttsMuted } }
        again.save("track_config.json", "true")
        val reopened = open()
        await { reopened.viewModel().audioClipManager.mixConfigFlow.value.takeIf { it.ttsMuted } }
        reopened.tap(reopened.rowButtons()[1].boundsInRoot)
        await { reopened.viewModel().audioClipManager.mixConfigFlow.value.takeIf { !it.ttsMuted } }
    }

    @Test
    fun aDraggedBlockMovesItsClipInTheSavedProject() {
        val editor = open()
        fun clip(id: String) = editor.viewModel().speechTrackItemsFlow.value.first { it.id == id }.clip
        // a finger drags the block of s2 (1 s to 2.5 s) to the right
        val view = Start.composeView(editor)!!
        fun drag(text: String, id: String, step: Float): Long {
            val was = clip(id).playRange.start.inWholeMilliseconds
            val from = editor.node(text).boundsInRoot.center
            val down = android.os.SystemClock.uptimeMillis()
            fun touch(action: Int, dx: Float) =
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, from.x + dx, from.y, 0))
            touch(android.view.MotionEvent.ACTION_DOWN, 0f)
            for (i in 1..10) { AppProcess.idle(20); touch(android.view.MotionEvent.ACTION_MOVE, i * step) }
            touch(android.view.MotionEvent.ACTION_UP, 10 * step)
            return await { clip(id).playRange.start.inWholeMilliseconds.takeIf { it > was } } - was
        }
        val start = 1000 + drag("text s2", "c2", 20f)
        assertEquals(1500L, clip("c2").playRange.endExclusive.inWholeMilliseconds - start)
        // zoomed in (two fingers spread), the same drag of s1 moves it as many px on screen as before
        fun movedPx(): Float {
            val was = editor.node("text s1").boundsInRoot.left
            drag("text s1", "c1", 5f)
            return editor.node("text s1").boundsInRoot.left - was
        }
        val moved = movedPx()
        val left = editor.node("text s1").boundsInRoot.left
        editor.zoomIn()
        await { editor.node("text s1").takeIf { it.boundsInRoot.left != left } }
        assertEquals(moved, movedPx(), moved * 0.1f)
        editor.save("tracks.json", "[$start,")
    }

    @Test
    fun theRecordPanelRecordsATakeOntoTheRecordTrack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissionsFor(4)!!.toTypedArray())
        var left = 8820
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int = minOf(size, left).also { left -= it }
        })
        val editor = open()
        val viewModel = ViewModelProvider.create(editor as ViewModelStoreOwner)[AudioEditorViewModel::class]
        val before = viewModel.recordTrackItemsFlow.value
        editor.node("Record").config[SemanticsActions.OnClick].action!!.invoke()
        // The panel's round record button (64 dp): a countdown, the take, then stop.
        val size = (64 * editor.resources.displayMetrics.density).toInt()
        fun record() = Start.nodes(editor).first { it.size.width == size && it.size.height == size && SemanticsActions.OnClick in it.config }
        record().config[SemanticsActions.OnClick].action!!.invoke()
        await { left.takeIf { it == 0 } }
        record().config[SemanticsActions.OnClick].action!!.invoke()
        val recorded = await { (viewModel.recordTrackItemsFlow.value - before).singleOrNull() }
        // The check button right of it keeps the take and closes the panel.
        val button = record().boundsInRoot
        Start.nodes(editor).first { it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.boundsInRoot.left >= button.right && it.boundsInRoot.center.y == button.center.y }
            .config[SemanticsActions.OnClick].action!!.invoke()
        await { Start.screenText(editor).takeIf { "Record" in it } }
        assertEquals(44L + 8820, File(folder, "${recorded.id}.wav").length())
        assertEquals(AsrLanguage.English, recorded.language)
    }

    /** What the Dart side is sent on [method] of the voice bridge. */
    private fun dartReceives(method: String) = mutableListOf<Any?>().also { received ->
        BasicMessageChannel(FlutterRouter.flutterEngine!!.dartExecutor.dartSide, "dev.flutter.pigeon.voice.VoiceFlutter.$method", VoiceFlutterChannel.codecProvider.codec())
            .setMessageHandler { message, reply -> received += message; reply.reply(listOf(null)) }
    }

    /** Taps the timeline row's placeholder [text] and answers the file picker with [uri]; the picker asked for [type]. */
    private fun pick(editor: Activity, text: String, uri: Uri, type: String) {
        editor.node(text).config[SemanticsActions.OnClick].action!!.invoke()
        val request = await { shadowOf(editor).nextStartedActivityForResult }
        assertEquals(listOf(type), request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** [seconds] of [level] at 22050 Hz mono, as the device's extractor reads it. */
    private fun sound(seconds: Double, level: Int) =
        ByteBuffer.allocate((22050 * seconds).toInt() * 2).order(ByteOrder.LITTLE_ENDIAN).apply { while (hasRemaining()) putShort(level.toShort()) }.array()

    @Test
    fun aPickedSongBecomesTheBgmOnItsRowForDartAndInPreview() {
        val app = RuntimeEnvironment.getApplication()
        val metadata = dartReceives("updateTrackMediaMetadata")
        val bgm = File(folder, "bgm.wav")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(bgm.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        val song = Uri.fromFile(tmp.newFile("song.m4a"))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, song, null), MediaFormat.createAudioFormat("audio/raw", 22050, 1), sound(1.0, 3000))
        val editor = open()
        pick(editor, "Tap to add music", song, "audio/*")
        // the BGM row shows the song's file in place of its placeholder
        await { Start.screenText(editor).takeIf { "bgm.wav" in it && "Tap to add music" !in it } }
        assertEquals(bgm.path, ((metadata.single() as List<*>)[0] as Map<*, *>)["media_path"])
        // played from the start, the song sounds under the project's silent clips
        val heard = ByteArrayOutputStream()
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> heard.write(data) }
        Start.nodes(editor).first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Play") }
            .config[SemanticsActions.OnClick].action!!.invoke()
        AppProcess.idle(600)
        val pcm = ByteBuffer.wrap(heard.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val played = ShortArray(pcm.remaining()).also { pcm.get(it) }.sorted()
        assertEquals(3000.0, played[played.size / 2].toDouble(), 150.0)

        // the BGM block's one tool is its track's volume
        Start.nodes(editor).first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Pause") }.config[SemanticsActions.OnClick].action!!.invoke()
        editor.openBlock("bgm.wav")
        assertEquals(listOf("Track volume"), listOf("Volume", "Pitch", "Speed", "Track volume").filter { it in Start.screenText(editor) })
        editor.click("Track volume")
        editor.slide(0.5f)
        await { editor.viewModel().audioClipManager.mixConfigFlow.value.bgmVolume.takeIf { it == 0.5 } }
    }

    @Test
    fun aPickedVideoWithItsPictureFirstGivesItsSoundToTheVideoExport() {
        val app = RuntimeEnvironment.getApplication()
        val video = Uri.fromFile(tmp.newFile("clip.mp4"))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, video, null), MediaFormat.createVideoFormat("video/avc", 1280, 720).apply {
            setInteger(MediaFormat.KEY_FRAME_RATE, 60)
        }, ByteArray(10))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, video, null), MediaFormat.createAudioFormat("audio/raw", 22050, 1), sound(1.0, 2000))
        val editor = open()
        pick(editor, "Tap to add a video", video, "video/*")
        val bgm = File(folder, "bgm.wav")
        await { bgm.takeIf { it.length() > 44 } }
        editor.node("Export").config[SemanticsActions.OnClick].action!!.invoke()
        // both qualities are offered, told apart by their frame rate; no encoder here takes the first, so it can't be tapped
        await { Start.screenText(editor).takeIf { "1280 x 720, 60 fps" in it && "1280 x 720, 25 fps" in it } }
        assertTrue(SemanticsProperties.Disabled in editor.node("1280 x 720, 60 fps").config)
        editor.node("1280 x 720, 25 fps").config[SemanticsActions.OnClick].action!!.invoke()
        val export = await { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component != null } }
        assertEquals(VideoExportActivity::class.java.name, export.component!!.className)
        assertEquals(video.toString(), export.getStringExtra("export_video_path"))
        assertEquals(bgm.path, export.getStringExtra("export_bgm_path"))
        assertEquals(Triple(1280, 720, 25), (export.getSerializableExtra("export_config") as ClipInfo).let { Triple(it.width, it.height, it.frameRate) })
    }

    @Test
    fun theExportPanelExportsTheSoundAndSavesItToTheMediaStore() {
        // the device reads the first clip's file, which gives the export its format; its AAC encoder hands the PCM through
        val first = File(folder, "c1.wav")
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(first.path), MediaFormat.createAudioFormat("audio/raw", 16000, 1), ByteArray(32000))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(first.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
        val editor = open()
        val viewModel = editor.viewModel()
        editor.node("Export").config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(Start.screenText(editor).containsAll(listOf("WAV", "MP3", "M4A")))
        // no media store on the device: the export is not saved, and the user is told
        editor.node("WAV").config[SemanticsActions.OnClick].action!!.invoke()
        // the export's events go on while the screen's collector is behind (the main looper stands still): the last arrives
        val end = System.currentTimeMillis() + 10_000
        while (viewModel.exportState.events.replayCache.lastOrNull() !is ExportFinishedEvent && System.currentTimeMillis() < end) Thread.sleep(5)
        val wav = await { viewModel.exportState.events.replayCache.lastOrNull() as? ExportFinishedEvent }
        // as long as the project's last clip ends (the record clip, at 6 s)
        assertEquals(6.0, (WavHeaders.read(wav.output.path)!!.dataSize / 32000.0), 0.1)
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Export failed" } }
        // with one, the M4A export is saved in its audio collection with the mixed bytes
        val media = Robolectric.setupContentProvider(AudioExporterTest.MediaStore::class.java, "media")
        editor.node("M4A").config[SemanticsActions.OnClick].action!!.invoke()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Export complete" } }
        val m4a = viewModel.exportState.events.replayCache.last() as ExportFinishedEvent
        assertEquals("audio/mp4a-latm", m4a.mimeType)
        assertTrue(media.files[Uri.parse("content://media/external/audio/media/1")]!!.readBytes().contentEquals(m4a.output.readBytes()))
    }
}
