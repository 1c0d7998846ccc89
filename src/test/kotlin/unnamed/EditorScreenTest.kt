package unnamed

import ai.obretec.magpie.AppProcess
import ai.obretec.magpie.AppRunner
import ai.obretec.magpie.Start
import android.content.Intent
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.rennovel.voice.editor.EditorActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Job 12: from the app's start, the editor opens on a project and shows its clips on the timeline. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w400dp-h860dp")
class EditorScreenTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun editorShowsTheProjectsClipsOnTheTimeline() {
        val folder = Projects.make(tmp.newFolder("project"))
        val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java)
            .putExtra("project_folder", folder.path).putExtra("project_id", 7).putExtra("source", "home")
        val editor = AppProcess.open(intent)
        val text = Start.screenText(editor)
        // The speech and TTS rows hold the project's clips (the record clip lies past the visible five seconds).
        assertTrue(text.toString(), listOf("text s1", "text s2", "text t1").all { it in text })
        val content = editor.findViewById<ViewGroup>(android.R.id.content)!!
        ((content.getChildAt(0) as ViewGroup).getChildAt(0) as ComposeView).writePng(File("target/editor-screen.png"))
    }
}
