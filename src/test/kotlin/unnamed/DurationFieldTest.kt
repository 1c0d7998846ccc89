package unnamed

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration as JavaDuration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import ai.obretec.magpie.NativeRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 16's permission path (the editor opens the panel only with the microphone; EditorScreenTest records through it). */
@RunWith(NativeRunner::class)
@Config(application = Application::class)
class DurationFieldTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(JavaDuration.ofMillis(100))

    @Test
    fun panelAsksForTheMicrophoneThenOffersTheSettings() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { DurationField(state = DurationState(false)) }
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView
        fun nodes(layers: Int = 9): List<SemanticsNode> = idle().let { view.semanticsOwners.takeLast(layers).flatMap { it.getAllSemanticsNodes(true) } }
        fun click(node: SemanticsNode) = node.config[SemanticsActions.OnClick].action!!.invoke().also { idle() }
        fun click(text: String) = click(nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString()?.startsWith(text) == true })
        // The round record button (64 dp); the language sheet's check button: the rightmost icon button of the top layer.
        fun record() = click(nodes().first { it.size.width == (64 * activity.resources.displayMetrics.density).toInt() && SemanticsActions.OnClick in it.config })
        fun check() = click(nodes(1).filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Button && SemanticsProperties.Text !in it.config }.maxBy { it.boundsInRoot.right })

        // Without the microphone, a tap asks for it.
        record()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // Denied, then a language picked (the panel recomposes between): the next tap shows the dialog that opens the settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        click("English")
        click("Korean")
        check()
        record()
        click("Open settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
