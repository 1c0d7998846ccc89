package unnamed

import ai.obretec.magpie.AppRunner
import android.media.MediaFormat
import io.flutter.plugin.common.BasicMessageChannel
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** Job 8: from the app's start, audio extraction called on its Pigeon channels as the Dart side calls it; progress and the end come back to Dart. */
@RunWith(AppRunner::class)
class AudioExtractTest {
    private val dart = FlutterRouter.flutterEngine!!.dartExecutor.dartSide
    private val finished = LinkedBlockingQueue<Any?>()

    private val progress = LinkedBlockingQueue<Any?>()

    init {
        BasicMessageChannel(dart, "dev.flutter.pigeon.audio_extract.AudioExtractFlutterApi.onProgress", ExtractServiceHolder.codec)
            .setMessageHandler { message, reply -> progress.add((message as List<*>)[1]); reply.reply(listOf(null)) }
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

    /** A recording's sound as 16-bit PCM, mono 16 kHz, 0.5 s. */
    private fun makeRecording(): String {
        val file = File.createTempFile("take", ".mp4")
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), MediaFormat.createAudioFormat("audio/raw", 16000, 1).apply {
            setLong(MediaFormat.KEY_DURATION, 500_000)
        }, ByteArray(16000) { (it % 50).toByte() })
        return file.path
    }

    @Test
    fun encodedToWavAndM4a() {
        val wav = File.createTempFile("voice", ".wav")
        assertEquals(listOf(0L), call("extract", AudioExtractParams(makeRecording(), wav.path, ExtractFormat.WAV, 1, 16000)))
        assertEquals(listOf(0L, null), finished.poll(10, TimeUnit.SECONDS))
        assertEquals(44L + 16000, wav.length())
        assertEquals("RIFF", String(wav.readBytes(), 0, 4))
        assertEquals(1.0, progress.last())
        // Not AAC: an M4A is encoded anew.
        val m4a = File.createTempFile("voice", ".m4a")
        assertEquals(listOf(1L), call("extract", AudioExtractParams(makeRecording(), m4a.path, ExtractFormat.M4A, 1, 16000)))
        assertEquals(listOf(1L, null), finished.poll(10, TimeUnit.SECONDS))
        assertTrue(m4a.length() > 0)
    }

    @Test
    fun secondsOfAacToWav() {
        // four copies of a 0.5 s ADTS AAC (8000 Hz mono, five frames each) back to back, handed over as one sample
        val aac = javaClass.getResource("sine440.aac")!!.readBytes()
        val file = File.createTempFile("song", ".aac")
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), aac + aac + aac + aac)
        val wav = File.createTempFile("song", ".wav")
        val id = (call("extract", AudioExtractParams(file.path, wav.path, ExtractFormat.WAV, 1, 8000)) as List<*>)[0]
        assertEquals(listOf(id, null), finished.poll(10, TimeUnit.SECONDS))
        // every frame but FAAD's first: 19 x 1024 samples
        assertEquals(19 * 1024 * 2.0, wav.length() - 44.0, 1024.0)
    }

    @Test
    fun cancelledWhileEncoding() {
        val file = File.createTempFile("long", ".mp4")
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), MediaFormat.createAudioFormat("audio/raw", 16000, 1), ByteArray(640_000))
        // The Dart side cancels on the first progress and lets the cancel arrive before the next chunk.
        BasicMessageChannel(dart, "dev.flutter.pigeon.audio_extract.AudioExtractFlutterApi.onProgress", ExtractServiceHolder.codec)
            .setMessageHandler { message, reply ->
                call("cancel", (message as List<*>)[0])
                runCatching { Thread.sleep(500) }
                reply.reply(listOf(null))
            }
        val wav = File.createTempFile("voice", ".wav")
        call("extract", AudioExtractParams(file.path, wav.path, ExtractFormat.WAV, 1, 16000))
        assertEquals(listOf(0L, "cancelled"), finished.poll(10, TimeUnit.SECONDS))
    }
}
