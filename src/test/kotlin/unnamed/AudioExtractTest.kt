package unnamed

import android.app.Application
import android.media.MediaFormat
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** Job 8: audio extraction, called on its Pigeon channels as the Dart side calls it; progress and the end come back to Dart. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioExtractTest {
    private val engine = FlutterEngine(RuntimeEnvironment.getApplication()).apply { plugins.add(ExtractService()) }
    private val dart get() = engine.dartExecutor.dartSide
    private val finished = LinkedBlockingQueue<Any?>()

    init {
        BasicMessageChannel(dart, "dev.flutter.pigeon.audio_extract.AudioExtractFlutterApi.onFinished", ExtractServiceHolder.codec)
            .setMessageHandler { message, reply -> finished.add(message); reply.reply(listOf(null)) }
    }

    private fun call(method: String, vararg args: Any?): Any? {
        var reply: Any? = null
        BasicMessageChannel(dart, "dev.flutter.pigeon.audio_extract.AudioExtractHost.$method", ExtractServiceHolder.codec)
            .send(args.toList()) { reply = it }
        return reply
    }

    /** A video's AAC-LC stereo 48 kHz sound track, 1 s. */
    private fun makeClip(): String {
        val file = File.createTempFile("clip", ".mp4")
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2).apply {
            setInteger(MediaFormat.KEY_PROFILE, 2)
            setLong(MediaFormat.KEY_DURATION, 1_000_000)
        }, ByteArray(1000) { it.toByte() })
        return file.path
    }

    @Test
    fun aacCopiedToM4a() {
        val out = File.createTempFile("voice", ".m4a")
        assertEquals(listOf(0L), call("extract", AudioExtractParams(makeClip(), out.path, ExtractFormat.M4A, 2, 48000)))
        assertEquals(listOf(0L, null), finished.poll(10, TimeUnit.SECONDS))
        assertEquals(1000L, out.length())
        // An id that runs nothing is cancelled quietly.
        assertEquals(listOf(null), call("cancel", 7))
    }
}
