package unnamed

import android.Manifest
import android.app.Application
import android.content.Context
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
import java.io.File
import java.time.Duration as JavaDuration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord

/** Job 16 from the recording panel: the microphone is asked for, a take is counted down, recorded, stopped and kept. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DurationFieldTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(Dispatchers.Default)

    @After
    fun tearDown() {
        scope.cancel()
        ShadowAudioRecord.clearSource()
        stopKoin()
    }

    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(JavaDuration.ofMillis(ms))

    @Test
    fun panelAsksForTheMicrophoneThenRecordsATakeOntoTheRecordTrack() {
        startKoin { modules(module { single<Context> { app }; single<DatabaseHelper> { VoiceFlutterBridgeManager(app) } }) }
        val folder = Projects.make(tmp.newFolder("project"))
        val vm = AudioEditorViewModel().apply {
            repo = ShotTimelineLoader(AudioSource(folder.path))
            runBlocking { audioClipManager.initialize(repo, app, null) }
            initAudioRecord(this, 44100, null)
        }
        scope.launch { vm.audioRecordManager.collectTracks(app, 2.seconds) }
        val before = vm.recordTrackItemsFlow.value
        var submitted = false
        val state = DurationState(false).apply { viewModel = vm; onSubmit = { submitted = true } }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { DurationField(state = state) }
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView
        fun nodes(layers: Int = 9): List<SemanticsNode> = idle().let { view.semanticsOwners.takeLast(layers).flatMap { it.getAllSemanticsNodes(true) } }
        fun text(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.joinToString()
        fun click(node: SemanticsNode) = node.config[SemanticsActions.OnClick].action!!.invoke().also { idle() }
        fun click(text: String) = click(nodes().first { text(it)?.startsWith(text) == true })
        // The round record button (64 dp); the check button: the rightmost icon button of the top layer (panel or sheet).
        fun record() = click(nodes().first { it.size.width == (64 * activity.resources.displayMetrics.density).toInt() && SemanticsActions.OnClick in it.config })
        fun check() = click(nodes(1).filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Button && text(it) == null }.maxBy { it.boundsInRoot.right })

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

        // Allowed: a countdown, then the take runs until it is stopped.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        var left = 8820
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int =
                minOf(size, left).also { left -= it }
        })
        record()
        assertTrue(nodes().any { text(it) == "3" })
        idle(3000)
        while (left > 0) Thread.sleep(5)
        assertTrue(nodes().any { text(it) == "0:00" })
        record()
        // The take lands on the record track (its recognition fails at once: no Dart side).
        val end = System.currentTimeMillis() + 5000
        var recorded: TrackItem? = null
        while (recorded == null && System.currentTimeMillis() < end) {
            idle(10)
            recorded = (vm.recordTrackItemsFlow.value - before).singleOrNull()?.takeIf { it.clip.sentence.transcribing == false }
        }
        check()
        assertTrue(submitted)
        assertEquals(44L + 8820, File(folder, "${recorded!!.id}.wav").length())
        assertEquals(2.seconds, recorded.clip.playRange.start)
        assertEquals(AsrLanguage.Korean, recorded.language)
    }
}
