package unnamed

import ai.obretec.magpie.AppProcess
import ai.obretec.magpie.AppRunner
import ai.obretec.magpie.Start
import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.rennovel.voice.editor.EditorActivity
import java.io.File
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
}
