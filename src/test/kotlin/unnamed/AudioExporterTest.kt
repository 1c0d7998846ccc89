package unnamed

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.tencent.mmkv.MMKV
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** Job 19: the editor's clips (one sped up and pitched, one at another rate) exported to WAV and M4A, and saved to the media store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioExporterTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppFolders.initFolders(app)
        MMKV.initialize(app)
    }

    /** A clip as the editor holds it: a 440 Hz WAV of [seconds], which the device's extractor and retriever can read. */
    private fun clip(id: String, rate: Int, seconds: Double, speed: Double, pitch: Double, startMs: Long): AudioClip {
        val frames = (rate * seconds).toInt()
        val pcm = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN)
        repeat(frames) { pcm.putShort((Math.sin(2 * Math.PI * 440 * it / rate) * 8000).toInt().toShort()) }
        val file = File(app.filesDir, "$id.wav")
        file.writeBytes(WavHeaders.header(44L + pcm.capacity(), rate, 1) + pcm.array())
        val source = DataSource.toDataSource(file.path)
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/raw", rate, 1), pcm.array())
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, (seconds * 1000).toLong().toString())
        val length = (seconds * 1000 / speed).toLong().milliseconds
        return AudioClip(id, file, pitch, speed, 1.0, ClipMetadata(id, "", null, id), 1.0, 0.0, "",
            startMs.milliseconds..<(startMs.milliseconds + length), seconds.seconds)
    }

    private fun wavInfo(file: File): Triple<Int, Int, Double> {
        val header = WavHeaders.read(file.path)!!
        return Triple(header.channels, header.sampleRate, header.dataSize / 2.0 / header.channels / header.sampleRate)
    }

    @Test
    fun exportsClipsToWavAndM4aAndSaves() {
        val clips = listOf(clip("a", 22050, 1.0, 1.0, 0.0, 0), clip("b", 16000, 1.0, 2.0, 3.0, 1000))
        val exporter = AudioExporter()

        exporter.exportAudio(app, null, MimeTypeEnum.Wav, null, clips, 1f, 7)
        val wav = exporter.getEventSink().replayCache.last() as ExportFinishedEvent
        // the first clip's format, as long as the last clip's end (1 s + 1 s at double speed)
        val (channels, rate, seconds) = wavInfo(wav.output)
        assertEquals(1, channels)
        assertEquals(22050, rate)
        assertEquals(1.5, seconds, 0.05)
        val pcm = ByteBuffer.wrap(wav.output.readBytes(), 44, wav.output.length().toInt() - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val all = ShortArray(pcm.remaining()).also { pcm.get(it) }
        // each clip keeps its level, the sped-up one too
        assertEquals(8000.0, all.copyOfRange(2000, 20000).maxOf { Math.abs(it.toInt()) }.toDouble(), 1000.0)
        assertEquals(8000.0, all.copyOfRange(24000, 31000).maxOf { Math.abs(it.toInt()) }.toDouble(), 1000.0)

        // the device's AAC encoder: 8 KiB buffers; the stand-in hands the PCM through to the muxer's file
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
        exporter.exportAudio(app, null, MimeTypeEnum.M4a, null, clips, 1f, 8)
        val m4a = exporter.getEventSink().replayCache.last() as ExportFinishedEvent
        assertEquals("audio/mp4a-latm", m4a.mimeType)
        assertEquals(1.5 * 22050 * 2, m4a.output.length().toDouble(), 22050 * 2 * 0.05)

        // the device's media store keeps each inserted row's bytes in a file
        val media = Robolectric.setupContentProvider(MediaStore::class.java, "media")
        val saved = exporter.saveToMediaStore(app, wav.output, "audio/wav", 7) as ExportFinished
        assertTrue(media.files[saved.exportedVideoUri]!!.readBytes().contentEquals(wav.output.readBytes()))
        assertTrue(exporter.saveToMediaStore(app, File(app.filesDir, "gone.wav"), "audio/wav", 9) is ExportFailure)
        // the BI events: a success for the saved file, a failure for the missing one
        val store = (BiReporter.eventStore.value as EventStore).mmkv
        val events = store.allKeys()!!.map { store.decodeString(it)!! }
        assertEquals(1, events.count { "AudioExportSuccess" in it && wav.output.name in it })
        assertEquals(1, events.count { "AudioExportFail" in it && "gone.wav" in it })
    }

    class MediaStore : ContentProvider() {
        val files = HashMap<Uri, File>()

        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            Uri.withAppendedPath(uri, "${files.size + 1}").also { files[it] = File(context!!.cacheDir, "media${files.size + 1}") }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(files[uri]!!, ParcelFileDescriptor.parseMode(mode))
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = if (files.remove(uri) != null) 1 else 0
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
    }
}
