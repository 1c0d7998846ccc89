package unnamed

import android.app.Application
import android.media.MediaFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import ai.obretec.magpie.NativeRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The mixing rules of AudioMixer2: track volume, placement and cut, the limiter, tempo/pitch/resampling of a clip, an AAC clip by FAAD. */
@RunWith(NativeRunner::class)
@Config(application = Application::class)
class AudioMixer2Test {
    private lateinit var dir: File

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppFolders.initFolders(app)
        dir = app.filesDir
    }

    /** A 16-bit WAV of [seconds]; sample i of every channel is sample(i). */
    private fun wav(name: String, rate: Int, channels: Int, seconds: Double, sample: (Int) -> Int): String {
        val frames = (rate * seconds).toInt()
        val data = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until frames) repeat(channels) { data.putShort(sample(i).toShort()) }
        val file = File(dir, name)
        file.writeBytes(WavHeaders.header(44L + data.capacity(), rate, channels) + data.array())
        return file.path
    }

    private fun track(path: String, startUs: Long, durationUs: Long, volume: Double = 1.0) = AudioInfo().apply {
        this.path = path
        clipId = path
        start = startUs
        duration = durationUs
        this.volume = volume
    }

    private fun samples(buffer: ByteArray) = ShortArray(buffer.size / 2).also {
        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(it)
    }

    /** Mixes one second at 8000 Hz mono over silence and returns it. */
    private fun mixSecond(vararg tracks: AudioInfo): ShortArray {
        MixAudioCache.release()
        val mixer = AudioMixer2()
        mixer.setTracks(arrayListOf(*tracks))
        mixer.convertTracks(8000, 1)
        val buffer = ByteArray(16000)
        mixer.mixAudio(0, buffer.size.toLong(), buffer)
        return samples(buffer)
    }

    @Test
    fun volumePlacementAndCut() {
        val a = wav("a.wav", 8000, 1, 1.0) { 1000 }
        val b = wav("b.wav", 8000, 1, 1.0) { 2000 }
        // a at half volume for 0.5 s from 0; b from 0.25 s, cut to 0.25 s of its 1 s
        val out = mixSecond(track(a, 0, 500_000, 0.5), track(b, 250_000, 250_000))
        assertEquals(500, out[1000].toInt())
        assertEquals(2500, out[3000].toInt())
        assertEquals(0, out[5000].toInt())
        assertEquals(0, out[7999].toInt())
    }

    @Test
    fun loudSumIsLimited() {
        val a = wav("a.wav", 8000, 1, 1.0) { 30000 }
        val b = wav("b.wav", 8000, 1, 1.0) { 30000 }
        val out = mixSecond(track(a, 0, 1_000_000), track(b, 0, 1_000_000))
        assertTrue(out.all { it in 16000..32767 })
    }

    @Test
    fun tempoPitchAndSampleRateOfAClip() {
        // 1 s of 440 Hz at 22050 Hz; twice as fast and an octave up, mixed at 44100 Hz stereo
        val clip = wav("c.wav", 22050, 1, 1.0) { (Math.sin(2 * Math.PI * 440 * it / 22050) * 8000).toInt() }
        val info = track(clip, 0, 500_000).apply { tempo = 2.0; pitch = 12.0 }
        val mixer = AudioMixer2()
        mixer.setTracks(arrayListOf(info))
        mixer.convertTracks(44100, 2)
        val pcm = samples(File(info.outputPath!!).readBytes())
        // half a second of stereo frames
        assertEquals(44100.0, pcm.size.toDouble(), 44100 * 0.02)
        val left = pcm.filterIndexed { i, _ -> i % 2 == 0 }
        val crossings = left.zipWithNext().count { (x, y) -> x < 0 && y >= 0 }
        // 880 Hz for 0.5 s
        assertEquals(440.0, crossings.toDouble(), 440 * 0.05)
    }

    @Test
    fun aacClipDecodedByFaad() {
        // 0.5 s of 440 Hz at a quarter of full scale, 8000 Hz mono, in ADTS (made once by ffmpeg's AAC encoder)
        val clip = File(dir, "sine440.aac")
        clip.writeBytes(javaClass.getResource("sine440.aac")!!.readBytes())
        // the device's extractor reads the AAC track; without csd-0 FAAD opens on the first ADTS header
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.path), MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), clip.readBytes())
        val info = track(clip.path, 0, 0)
        val out = mixSecond(info)
        // FAAD gives 4 of its 5 frames (the first is the encoder's priming): 4 x 1024 samples, then silence
        assertEquals(512_000.0, info.duration.toDouble(), 5_000.0)
        assertEquals(8192.0, out.copyOfRange(500, 3500).maxOf { Math.abs(it.toInt()) }.toDouble(), 800.0)
        assertEquals(440.0 * 3000 / 8000, out.copyOfRange(500, 3500).toList().zipWithNext().count { (x, y) -> x < 0 && y >= 0 }.toDouble(), 3.0)
        assertEquals(0, out.copyOfRange(4200, 8000).maxOf { Math.abs(it.toInt()) })
    }
}
