/*
 * Checks both paths of the text-to-speech action. First, the editor is opened from an intent that
 * carries the project folder and id. Clicking its "Text to speech" node must start a page with
 * that URL and a map of the same two values. Second, the action is built directly with the
 * playhead at the one-hour mark. It must start the limit page instead and leave the view model's
 * elapsed time null.
 */
package unnamed

import ai.obretec.magpie.AppProcess
import ai.obretec.magpie.AppRunner
import ai.obretec.magpie.Start
import android.content.Intent
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.rennovel.voice.editor.EditorActivity
import kotlin.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 20: the editor's text-to-speech tool opens the page with the project; from one hour on, the limit page. */
@RunWith(AppRunner::class)
class OpenTextToSpeechPageActionTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun opensTextToSpeechOrTheLimitPage() {
        val app = RuntimeEnvironment.getApplication()
        val folder = Projects.make(tmp.newFolder("project")).path
        val editor = AppProcess.open(
            Intent(app, EditorActivity::class.java).putExtra("project_folder", folder).putExtra("project_id", 7).putExtra("source", "home")
        )
        // The node is matched on its joined Text values, so the label must match exactly; first
        // throws if no node carries it. Invoking the OnClick action runs the click handler
        // directly.
        Start.nodes(editor).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == "Text to speech" }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // nextStartedActivity removes and returns the oldest recorded start, so the later read
        // sees only the action's own start.
        val page = shadowOf(app).nextStartedActivity
        assertEquals("/voice/text_to_speech_page", page.getStringExtra("url"))
        assertEquals(hashMapOf("project_folder" to folder, "project_id" to 7), page.getSerializableExtra("url_param"))

        // 3,600,000 ms is exactly one hour, the boundary from which the class comment says the
        // limit page is opened.
        val timeline = TimelineState(ScrollState(0)).apply { playheadPosition.intValue = 3_600_000 }
        val viewModel = AudioEditorViewModel()
        OpenTextToSpeechPageAction(timeline, androidx.navigation.NavHostController(), viewModel, folder, 7).invoke()
        assertEquals("/ContentLimitExceeded", shadowOf(app).nextStartedActivity.getStringExtra("url"))
        assertEquals(null, viewModel.elapsedTime)
    }
}
