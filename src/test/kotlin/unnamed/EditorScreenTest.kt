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
        val block = editor.node("text s1").boundsInRoot
        // The block's top strip opens its tools.
        Start.nodes(editor).first { SemanticsActions.OnClick in it.config && it.boundsInRoot.bottom == block.top }
            .config[SemanticsActions.OnClick].action!!.invoke()
        editor.node("Pitch").config[SemanticsActions.OnClick].action!!.invoke()
        // The sheet's slider is the second one (the first is the player's seek bar).
        await { Start.nodes(editor).filter { SemanticsActions.SetProgress in it.config }.getOrNull(1) }.config[SemanticsActions.SetProgress].action!!.invoke(3f)
        val viewModel = ViewModelProvider.create(editor as ViewModelStoreOwner)[AudioEditorViewModel::class]
        assertEquals(3.0, await { viewModel.speechTrackItemsFlow.value.first { it.id == "c1" }.clip.pitch.takeIf { it != 0.0 } }, 0.01)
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
    }

    @Test
    fun aPickedVideoWithItsPictureFirstGivesItsSoundToTheVideoExport() {
        val app = RuntimeEnvironment.getApplication()
        val video = Uri.fromFile(tmp.newFile("clip.mp4"))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, video, null), MediaFormat.createVideoFormat("video/avc", 640, 360).apply {
            setInteger(MediaFormat.KEY_FRAME_RATE, 30)
        }, ByteArray(10))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, video, null), MediaFormat.createAudioFormat("audio/raw", 22050, 1), sound(1.0, 2000))
        val editor = open()
        pick(editor, "Tap to add a video", video, "video/*")
        val bgm = File(folder, "bgm.wav")
        await { bgm.takeIf { it.length() > 44 } }
        editor.node("Export").config[SemanticsActions.OnClick].action!!.invoke()
        await { Start.screenText(editor).takeIf { "Export video" in it } }
        editor.node("Export video").config[SemanticsActions.OnClick].action!!.invoke()
        val export = await { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component != null } }
        assertEquals(VideoExportActivity::class.java.name, export.component!!.className)
        assertEquals(video.toString(), export.getStringExtra("export_video_path"))
        assertEquals(bgm.path, export.getStringExtra("export_bgm_path"))
    }

    @Test
    fun theExportPanelExportsTheSoundAsWav() {
        // the device reads the first clip's file, which gives the export its format
        val first = File(folder, "c1.wav")
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(first.path), MediaFormat.createAudioFormat("audio/raw", 16000, 1), ByteArray(32000))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(first.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        val editor = open()
        val viewModel = ViewModelProvider.create(editor as ViewModelStoreOwner)[AudioEditorViewModel::class]
        editor.node("Export").config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(Start.screenText(editor).containsAll(listOf("WAV", "MP3", "M4A")))
        editor.node("WAV").config[SemanticsActions.OnClick].action!!.invoke()
        val done = await { viewModel.exportState.events.replayCache.lastOrNull() as? ExportFinishedEvent }
        assertEquals("audio/wav", done.mimeType)
        // as long as the project's last clip ends (the record clip, at 6 s)
        assertEquals(6.0, (WavHeaders.read(done.output.path)!!.dataSize / 32000.0), 0.1)
    }
}
