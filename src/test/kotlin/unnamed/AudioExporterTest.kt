package unnamed

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.tencent.mmkv.MMKV
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** Job 19: a project's clips (one sped up and pitched, one at another rate) exported by the editor to WAV and M4A, and saved to the media store. */
@RunWith(NativeRunner::class)
@Config(application = Application::class)
class AudioExporterTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppFolders.initFolders(app)
        MMKV.initialize(app)
        startKoin { modules(module { single<Context> { app }; single<DatabaseHelper> { VoiceFlutterBridgeManager(app) } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun wavInfo(file: File): Triple<Int, Int, Double> {
        val header = WavHeaders.read(file.path)!!
        return Triple(header.channels, header.sampleRate, header.dataSize / 2.0 / header.channels / header.sampleRate)
    }

    @Test
    fun exportsClipsToWavAndM4aAndSaves() {
        // a: 1 s at 22050 Hz from 0; b: 1 s at 16000 Hz (sound, then silence), twice as fast, 3 semitones up and at half volume, from 1 s
        val exporter = AudioProject.open(app, File(app.filesDir, "project"), listOf(
            AudioProject.Clip("a", 22050, 0, 1000, speed = 1.0, pitch = 0.0) { (Math.sin(2 * Math.PI * 440 * it / 22050) * 8000).toInt() },
            AudioProject.Clip("b", 16000, 1000, 1500, speed = 2.0, pitch = 3.0, volume = 0.5) { if (it < 8000) (Math.sin(2 * Math.PI * 440 * it / 16000) * 8000).toInt() else 0 },
        ))
        val clips = exporter.speechTrackItemsFlow.value.map { it.clip }

        exporter.exportAudio(app, null, MimeTypeEnum.Wav, null, clips, 1f, 7)
        val wav = exporter.exportState.events.replayCache.last() as ExportFinishedEvent
        // the first clip's format, as long as the last clip's end (1 s + 1 s at double speed)
        val (channels, rate, seconds) = wavInfo(wav.output)
        assertEquals(1, channels)
        assertEquals(22050, rate)
        assertEquals(1.5, seconds, 0.05)
        val pcm = ByteBuffer.wrap(wav.output.readBytes(), 44, wav.output.length().toInt() - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val all = ShortArray(pcm.remaining()).also { pcm.get(it) }
        // each clip keeps its own level: the sped-up one is at half volume, and its volume leaves its speed alone
        assertEquals(8000.0, all.copyOfRange(2000, 20000).maxOf { Math.abs(it.toInt()) }.toDouble(), 1000.0)
        assertEquals(4000.0, all.copyOfRange(22500, 27000).maxOf { Math.abs(it.toInt()) }.toDouble(), 1000.0)
        assertEquals(0.0, all.copyOfRange(29000, 33000).maxOf { Math.abs(it.toInt()) }.toDouble(), 300.0)

        // with music at half volume: each clip keeps its own level, the music sounds at half its level where no clip does
        val music = File(app.filesDir, "music.wav")
        val level = ByteBuffer.allocate(44100 * 2).order(ByteOrder.LITTLE_ENDIAN).apply { while (hasRemaining()) putShort(2000) }.array()
        music.writeBytes(WavHeaders.header(44L + level.size, 22050, 1) + level)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.path), MediaFormat.createAudioFormat("audio/raw", 22050, 1), level)
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(music.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        exporter.exportAudio(app, null, MimeTypeEnum.Wav, music.path, clips, 0.5f, 7)
        val mixed = (exporter.exportState.events.replayCache.last() as ExportFinishedEvent).output.readBytes()
        val withMusic = ByteBuffer.wrap(mixed, 44, mixed.size - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().let { b -> ShortArray(b.remaining()).also { b.get(it) } }
        assertEquals(4000.0, withMusic.copyOfRange(22500, 27000).maxOf { Math.abs(it - 1000) }.toDouble(), 1000.0)
        assertEquals(1000.0, withMusic.copyOfRange(29000, 33000).average(), 50.0)
        // with the music turned all the way down, each clip still keeps its own level
        exporter.exportAudio(app, null, MimeTypeEnum.Wav, music.path, clips, 0f, 7)
        val voiceOnly = (exporter.exportState.events.replayCache.last() as ExportFinishedEvent).output.readBytes()
        val noMusic = ByteBuffer.wrap(voiceOnly, 44, voiceOnly.size - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().let { b -> ShortArray(b.remaining()).also { b.get(it) } }
        assertEquals(8000.0, noMusic.copyOfRange(2000, 20000).maxOf { Math.abs(it.toInt()) }.toDouble(), 1000.0)

        // the device's AAC encoder: 8 KiB buffers; the stand-in hands the PCM through to the muxer's file
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
        exporter.exportAudio(app, null, MimeTypeEnum.M4a, null, clips, 1f, 8)
        val m4a = exporter.exportState.events.replayCache.last() as ExportFinishedEvent
        assertEquals("audio/mp4a-latm", m4a.mimeType)
        assertEquals(1.5 * 22050 * 2, m4a.output.length().toDouble(), 22050 * 2 * 0.05)

        // the device's media store keeps each inserted row's bytes in a file
        val media = Robolectric.setupContentProvider(MediaStore::class.java, "media")
        val saved = exporter.saveToMediaStore(app, wav.output, "audio/wav", 7) as ExportFinished
        assertTrue(media.files[saved.exportedVideoUri]!!.readBytes().contentEquals(wav.output.readBytes()))
        // an audio file goes to the audio collection
        assertEquals("content://media/external/audio/media/1", saved.exportedVideoUri.toString())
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

/** A project folder as the Dart side leaves it, speech clips only, opened by the editor; the device reads its WAVs. */
object AudioProject {
    class Clip(val id: String, val rate: Int, val fromMs: Int, val toMs: Int, val speed: Double = 1.0, val pitch: Double = 0.0, val volume: Double = 1.0, val sample: (Int) -> Int)

    fun open(context: Context, folder: File, clips: List<Clip>): AudioEditorViewModel {
        folder.mkdirs()
        val sentences = clips.joinToString(",") {
            """{"id":"s${it.id}","text":"","interval":[${it.fromMs},${it.toMs}],"speaker":"spk","audio_clip_id":"${it.id}","original_audio_clip_id":"${it.id}"}"""
        }
        File(folder, "tracks.json").writeText("""{"speech_track":[$sentences],"tts_track":[],"record_track":[]}""")
        File(folder, "audio_clips.json").writeText(clips.joinToString(",", "[", "]") {
            """{"id":"${it.id}","url":"${it.id}.wav","tts_voice_id":null,"balanced_volume":1.0,"pitch":${it.pitch},"speed":${it.speed},"volume":${it.volume},"duration":1000}"""
        })
        File(folder, "speakers.json").writeText("""[{"id":"spk","name":"A","tts_voice_id":null,"original_audio_clip_ids":[]}]""")
        for (clip in clips) {
            val pcm = ByteBuffer.allocate(clip.rate * 2).order(ByteOrder.LITTLE_ENDIAN)
            repeat(clip.rate) { pcm.putShort(clip.sample(it).toShort()) }
            val file = File(folder, "${clip.id}.wav")
            file.writeBytes(WavHeaders.header(44L + pcm.capacity(), clip.rate, 1) + pcm.array())
            val source = DataSource.toDataSource(file.path)
            ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/raw", clip.rate, 1), pcm.array())
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        }
        return AudioEditorViewModel().apply {
            repo = ShotTimelineLoader(AudioSource(folder.path))
            runBlocking { audioClipManager.initialize(repo, context, null) }
        }
    }
}
