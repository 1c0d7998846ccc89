package unnamed

import android.media.MediaFormat
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ai.obretec.magpie.NativeRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** The cut-range rules of an export: cuts a frame apart merge, the sound loses the cut span, clips under a cut are shortened or dropped and later ones move back. */
@RunWith(NativeRunner::class)
@Config(application = android.app.Application::class)
class TrimUtilsTest {
    private fun clip(start: Long, duration: Long) = AudioInfo().apply { this.start = start; this.duration = duration }

    private fun spans(clips: List<AudioInfo>) = clips.map { it.start to it.duration }

    @Test
    fun clipsAreCutAndMovedBack() {
        val cuts = listOf(CutRange(1_000, "a", 1_000))
        val clips = arrayListOf(clip(1_200, 500), clip(500, 1_000), clip(1_500, 1_000), clip(3_000, 500))
        // Inside the cut: dropped; over its start: end cut off; over its end: start cut off; after it: moved back.
        assertEquals(listOf(500L to 500L, 1_000L to 500L, 2_000L to 500L), spans(TrimUtils.trimMixAudioInfos(cuts, clips)))
    }

    @Test
    fun twoCutsInsideOneClipBothShortenIt() {
        val cuts = listOf(CutRange(1_000, "a", 1_000), CutRange(8_500, "b", 1_000))
        val clips = arrayListOf(clip(0, 10_000))
        assertEquals(listOf(0L to 8_000L), spans(TrimUtils.trimMixAudioInfos(cuts, clips)))
    }

    @Test
    fun cutsWithinAFrameOfEachOtherMerge() {
        // No frame rate can be read from this input, so one frame is 1/25 s.
        val config = ExportConfig().apply {
            input = FileSource("none.mp4")
            cutRanges = listOf(
                CutRange(0, "a", 1_000_000), CutRange(1_030_000, "b", 500_000),
                CutRange(3_000_000, "c", 1_000_000), CutRange(3_200_000, "d", 100_000),
            )
        }
        MediaExporter().setup(config)
        assertEquals(listOf(0L to 1_530_000L, 3_000_000L to 1_000_000L), config.cutRanges.map { it.start to it.duration })
    }

    @Test
    fun aCutTakesItsSpanOutOfTheSound() {
        val context = RuntimeEnvironment.getApplication()
        AppFolders.initFolders(context)
        val input = File(context.cacheDir, "voice.m4a").apply { writeBytes(ByteArray(16)) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input.path), MediaFormat.createAudioFormat("audio/raw", 44100, 1), ByteArray(88200) { 1 })
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(8192, 8192) { i, o -> o.put(i) })
        val output = File(context.cacheDir, "out.m4a")
        val config = ExportConfig().apply {
            this.input = FileSource(input.path)
            outputPath = output.path
            format = ExportFormat.M4A
            cutRanges = listOf(CutRange(250_000, "a", 250_000))
        }
        val exporter = MediaExporter().apply { setup(config) }
        assertTrue(exporter.runExport())
        // A quarter of a second of 16-bit mono at 44.1 kHz is 22050 bytes.
        assertEquals(88200.0 - 22050, output.length().toDouble(), 4.0)
    }

    @Test
    fun findTrimAtCountsBothEndsOfACut() {
        val cuts = listOf(CutRange(1_000, "a", 1_000), CutRange(5_000, "b", 500))
        assertEquals(true to 2_000L, TrimUtils.findTrimAt(cuts, 2_000))
        assertEquals(true to 5_500L, TrimUtils.findTrimAt(cuts, 5_000))
        assertEquals(false to 0L, TrimUtils.findTrimAt(cuts, 2_001))
    }
}
