/*
 * Plays a one-clip project through an ExoPlayer and checks the composed player and controls. The
 * editor's mixer is wired in through a provider factory. Every buffer written to the shadow
 * AudioTrack is captured so the samples can be read back. Play, pause, seek, and an activity stop
 * followed by a start are each followed by idling the main looper for a set time. PlayerState and
 * the texts the controls expose are then checked.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.media3.exoplayer.ExoPlayer
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration as JavaDuration
import kotlin.time.Duration.Companion.milliseconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import ai.obretec.magpie.NativeRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioTrack

/** Job 18: the player view, fed by the editor's mixer, plays a project's clips; play, pause, seek, the screen stopped and started, and what the controls show. */
@RunWith(NativeRunner::class)
@Config(application = Application::class)
class PlayerLifecycleObserverTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Moves the main looper's clock forward by ms and runs what falls due, so playback time
     * advances only when the test calls this.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(JavaDuration.ofMillis(ms))

    @Before
    fun setUp() {
        // The editor resolves a Context and a DatabaseHelper from Koin, so both must be registered
        // before the project opens; tearDown stops Koin so the next test can start it again.
        startKoin { modules(module { single<Context> { app }; single<DatabaseHelper> { VoiceFlutterBridgeManager(app) } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun playPauseSeekAndTheControlsPosition() {
        AppFolders.initFolders(app)
        // a project with one clip, 1 s of level 1000 at 22050 Hz, at 0.5 s; the editor's mixer feeds the player's sound
        val editor = AudioProject.open(app, File(app.filesDir, "project"), listOf(AudioProject.Clip("c", 22050, 500, 1500) { 1000 }))
        val mixer = editor.audioClipManager.audioMixer!!
        val heard = ByteArrayOutputStream()
        // Bytes are appended in the order the track writes them, so a byte offset in this stream
        // is a position in playback time.
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> heard.write(data) }

        // autoPlay starts playback as soon as the player is ready; the 3.0 lines up with the
        // "0:03" total the controls must show.
        val state = PlayerState(secondarySource = WavDataSource(44100, 2, 3.0), autoPlay = true)
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        screen.get().setContent {
            VideoPlayer(Modifier, state, PlayerFactory { context, _ -> ExoPlayer.Builder(context, FixedProviderFactory(context, mixer)).build() })
            PlayerControls(mediaSource = state) {}
        }
        // The activity's content holds a single ComposeView, and its semantics owners supply the
        // controls' texts.
        val controls = screen.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView
        idle(1200)

        assertTrue(state.isPlaying.value)
        // After 1200 ms of idling, the reported position must be within 120 ms of 1200.
        assertEquals(1200.0, state.position.longValue.toDouble(), 120.0)
        fun shown() = controls.semanticsOwners.flatMap { it.getAllSemanticsNodes(true) }
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        idle(50)
        assertTrue(shown().toString(), shown().containsAll(listOf("0:01", "0:03")))
        // what the device played: silence before the clip, the clip's level after 0.5 s
        val out = ByteBuffer.wrap(heard.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)
        // At 44100 × 4 bytes per second, offset 44100 is 0.25 s, before the clip starts at 0.5 s,
        // so the sample is 0. Offset 132300 is 0.75 s, inside the clip, so the sample is near
        // level 1000.
        assertEquals(0, out.getShort(44100 * 4 / 4).toInt())
        assertEquals(1000.0, out.getShort(44100 * 4 * 3 / 4).toDouble(), 50.0)

        state.pause()
        idle(500)
        assertEquals(false, state.isPlaying.value)
        // The position must stay fixed while paused, across a further 500 ms.
        val paused = state.position.longValue
        idle(500)
        assertEquals(paused, state.position.longValue)

        state.seekTo(2500.milliseconds)
        idle(100)
        // After a seek to 2.5 s, the controls show "0:02", so times are shown in whole seconds,
        // rounded down.
        assertTrue(shown().contains("0:02"))

        // the screen stopped and started again: a new player comes back to where the old one stood
        screen.pause().stop()
        // Pausing and stopping the activity must stop the player as well.
        assertEquals(false, state.player.value!!.isPlaying)
        screen.start().resume()
        idle(300)
        assertTrue(state.isPlaying.value)
        // The new player must resume from at least 2500 ms, the last seek point, and not from
        // zero.
        assertTrue(state.player.value!!.currentPosition >= 2500)
    }
}
