package unnamed

import ai.obretec.magpie.AppProcess
import ai.obretec.magpie.AppRunner
import ai.obretec.magpie.Start
import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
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
import org.robolectric.annotation.Config

/** Job 12: from the app's start, the editor opens on a project, shows its clips on the timeline and edits them in sheets. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w400dp-h860dp")
class EditorScreenTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun open(): Activity = AppProcess.open(
        Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java)
            .putExtra("project_folder", Projects.make(tmp.newFolder("project")).path).putExtra("project_id", 7).putExtra("source", "home")
    )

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
        AppProcess.idle(1000)
        // The sheet's slider is the last one (the first is the player's seek bar).
        Start.nodes(editor).last { SemanticsActions.SetProgress in it.config }.config[SemanticsActions.SetProgress].action!!.invoke(3f)
        AppProcess.idle()
        val viewModel = ViewModelProvider.create(editor as ViewModelStoreOwner)[AudioEditorViewModel::class]
        assertEquals(3.0, viewModel.speechTrackItemsFlow.value.first { it.id == "c1" }.clip.pitch, 0.01)
    }
}
