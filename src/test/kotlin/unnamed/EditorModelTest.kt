/*
 * Exercises the audio editor's view model on a project folder written by Projects.make. It covers
 * loading tracks, clips and speakers into the per-track item flows, deleting and editing items,
 * saving through syncChangesToRepository, importing a BGM file, undo and redo, and voice changes
 * pushed from the Flutter bridge. Koin is started before each test with the Context and a
 * VoiceFlutterBridgeManager bound as DatabaseHelper, and stopped afterwards, so every test gets a
 * fresh bridge. open() builds a new view model over the folder on each call, so reopening after a
 * save shows only what reached the files.
 */
package unnamed

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawTrackConfig
import com.rennovel.voice.model.serialization.RawTracks
import java.io.File
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import ai.obretec.magpie.NativeRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** Jobs 13, 14, 15 and 17 on a project folder, through the view model and its managers. */
@RunWith(NativeRunner::class)
@Config(application = android.app.Application::class)
class EditorModelTest {
    /**
     * Each test gets its own temporary folder, so the files of one test never reach another.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var folder: File

    @Before
    fun setUp() {
        // The bridge is a single, so job 17 fetches the same instance from GlobalContext to emit
        // its events.
        startKoin { modules(module { single { context }; single<DatabaseHelper> { VoiceFlutterBridgeManager(context) } }) }
        folder = Projects.make(tmp.newFolder("project"))
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * initialize runs blocking, so the item flows are already filled when open returns.
     */
    private fun open(): AudioEditorViewModel = AudioEditorViewModel().apply {
        repo = ShotTimelineLoader(AudioSource(folder.path))
        runBlocking { audioClipManager.initialize(repo, context, null) }
    }

    private fun AudioEditorViewModel.save() = runBlocking { audioClipManager.syncChangesToRepository() }

    /**
     * Parses tracks.json fresh on every call, so each assertion sees what the last save wrote.
     */
    private fun tracks() = JsonHolder.fromJson<RawTracks>(RawTracks::class.java, File(folder, "tracks.json").readText())!!

    @Test
    fun job13LoadsTheProjectAndSavesItBack() {
        // Marking r1 as ongoing stands for a recognition interrupted before the project was
        // opened.
        File(folder, "transcribing_sentences.json")
            .writeText("""[{"sentence_id":"r1","status":"ongoing","language":"ja-JP"}]""")
        val vm = open()
        val speech = vm.speechTrackItemsFlow.value
        assertEquals(listOf("c1", "c2"), speech.map { it.id })
        assertEquals(LocalSpeaker("spk1"), speech[0].speaker)
        // s2's interval of [1000, 2500] ms becomes the play range 1 s until 2.5 s.
        assertEquals(1.seconds..<2.5.seconds, speech[1].clip.playRange)
        // t1's clip carries tts_voice_id "voice1", so its speaker is a NamedSpeaker rather than a
        // LocalSpeaker.
        assertEquals(NamedSpeaker("voice1"), vm.ttsTrackItemsFlow.value.single().speaker)
        // A speaker that no RawSpeaker names gets none; an interrupted recognition is a failed one.
        val record = vm.recordTrackItemsFlow.value.single()
        // r1's speaker "x" matches no entry in speakers.json.
        assertEquals(AsrSpeaker(null), record.speaker)
        assertEquals(false, record.clip.sentence.transcribing)
        assertEquals(AsrLanguage.Japanese, record.language)

        vm.audioClipManager.deleteTrackItems(TrackType.Speech, listOf("c2"))
        vm.save()
        assertEquals(listOf("s1"), tracks().speechTracks.map { it.id })
        // With c2 deleted, only sentence s1 is left, and it keeps its [0, 1000] ms interval.
        assertEquals(listOf(0L, 1000L), tracks().speechTracks[0].interval)
        // The deleted clip's audio is gone from the clip list and the folder.
        assertFalse(File(folder, "c2.wav").exists())
        // The reopened project lists c1, then t1, then r1, which shows the deletion and the load
        // order both survive the save.
        assertEquals(listOf("c1", "t1", "r1"), open().let { it.speechTrackItemsFlow.value + it.ttsTrackItemsFlow.value + it.recordTrackItemsFlow.value }.map { it.id })
    }

    @Test
    fun loadErrorPaths() {
        // A sentence without its audio file is dropped; unreadable files give empty data.
        File(folder, "c1.wav").delete()
        // A speakers file that cannot be parsed leaves c2 with DefaultSpeaker, and an empty config
        // object gives ExportSegmentFlags.DEFAULT.
        File(folder, "speakers.json").writeText("not json")
        File(folder, "track_config.json").writeText("{}")
        val vm = open()
        assertEquals(listOf("c2"), vm.speechTrackItemsFlow.value.map { it.id })
        assertEquals(DefaultSpeaker, vm.speechTrackItemsFlow.value.single().speaker)
        assertEquals(ExportSegmentFlags.DEFAULT, vm.audioClipManager.mixConfigFlow.value)
        // With no tracks.json, no speech items load at all.
        File(folder, "tracks.json").delete()
        assertTrue(open().speechTrackItemsFlow.value.isEmpty())
    }

    @Test
    fun job14TrackEditingIsSaved() {
        val vm = open()
        val editor = vm.historyManager.snapFactory
        editor.setGain(TrackType.Speech, "c1", 0.5)
        editor.setPan(TrackType.Speech, "c1", 3.0)
        editor.setSpeed(TrackType.Speech, "c2", 2.0)
        // Speed keeps the left edge and scales the played length: 1s..<2.5s at 2x is 1s..<1.75s.
        assertEquals(1.seconds..<1.75.seconds, vm.speechTrackItemsFlow.value[1].clip.playRange)
        // The copy reuses c1's item under the id c3 at 3 s until 4 s; c3.wav is copied next
        // because a clip without its audio file is dropped on load.
        val copy = vm.speechTrackItemsFlow.value[0].let { it.copy(clip = it.clip.copy(clipId = "c3", playRange = 3.seconds..<4.seconds)) }
        File(folder, "c1.wav").copyTo(File(folder, "c3.wav"))
        vm.addTrackItems(TrackType.Speech, listOf(copy))
        // The predicate picks which TTS item the new value replaces; here that is the item whose
        // id is t1.
        vm.updateTrackItem(TrackType.Tts, vm.ttsTrackItemsFlow.value[0].let { it.copy(clip = it.clip.copy(volume = 0.25)) }, false) { it.id == "t1" }
        // Deleting an id that no item has returns false.
        assertFalse(vm.deleteTrackItems(TrackType.Tts, listOf("nope")))
        vm.disableTrack(TrackType.Tts)
        vm.setTrackVolume(TrackType.Bgm, 0.3)
        vm.save()

        // The saved clip list is keyed by id so that each edited field can be checked per clip.
        val clips = JsonHolder.fromJson<List<RawAudioClip>>(listType(RawAudioClip::class.java), File(folder, "audio_clips.json").readText())!!
            .associateBy { it.id }
        assertEquals(0.5, clips.getValue("c1").volume, 0.0)
        assertEquals(3.0, clips.getValue("c1").pitch, 0.0)
        assertEquals(2.0, clips.getValue("c2").speed, 0.0)
        assertEquals(0.25, clips.getValue("t1").volume, 0.0)
        // The c3 copy is saved with its play range in milliseconds, 3000 to 4000.
        assertEquals(listOf(3000L, 4000L), tracks().speechTracks.single { it.audioClipId == "c3" }.interval)
        val config = JsonHolder.fromJson<RawTrackConfig>(RawTrackConfig::class.java, File(folder, "track_config.json").readText())!!
        assertTrue(config.ttsTrack.muted)
        assertEquals(0.3, config.bgmTrack.volume, 0.0)
        val reloaded = open()
        assertEquals(listOf("c1", "c2", "c3"), reloaded.speechTrackItemsFlow.value.map { it.id })
        assertTrue(reloaded.audioClipManager.mixConfigFlow.value.ttsMuted)
    }

    @Test
    fun job14ImportsBgm() {
        val vm = open()
        // The URI points at a file that is never written; the shadow extractor below supplies its
        // content.
        val uri = Uri.fromFile(File(tmp.root, "song.m4a"))
        // The picked file holds one second of 22050 Hz mono PCM.
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(context, uri, null), MediaFormat.createAudioFormat("audio/raw", 22050, 1), ByteArray(44100) { 1 }
        )
        val loading = mutableStateOf(false)
        var imported: String? = null
        // The lambda runs in this blocking scope; its callback receives the path of the converted
        // file.
        runBlocking { ImportBgmAudioLambda(folder.path, uri, loading, vm, false) { path, _ -> imported = path }(this) }
        val bgm = File(folder, "bgm.wav")
        assertEquals(bgm.path, imported)
        // Converted to 44100 Hz stereo: about one second is 176400 bytes after the header.
        assertEquals(176400.0, bgm.length() - 44.0, 400.0)
        assertEquals(bgm.path, vm.audioClipManager.bgmSource!!.path)
        // The imported BGM is added to the secondary mixer, not only to the clip manager's
        // bgmSource.
        assertTrue(vm.audioClipManager.audioMixer!!.secondaryMixer.getTracks().any { it.path == bgm.path })
        assertFalse(loading.value)
        // muted, the BGM stays silent when its volume is changed
        vm.disableTrack(TrackType.Bgm)
        vm.setTrackVolume(TrackType.Bgm, 0.8)
        // While the track is disabled, a new track volume leaves the mixer's BGM volume at 0.0.
        assertEquals(0.0, vm.audioClipManager.audioMixer!!.secondaryMixer.getTracks().single { it.path == bgm.path }.volume, 0.0)
    }

    @Test
    fun job15UndoAndRedo() {
        val vm = open()
        fun pitches() = vm.speechTrackItemsFlow.value.map { it.clip.pitch }
        // The command holds each clip's old pitch and then its new pitch; applying it records one
        // history entry.
        vm.applyCommand(ChangeSummaryItem(arrayListOf(ClipChange("c1", 0.0), ClipChange("c2", 0.0)), arrayListOf(ClipChange("c1", 2.0), ClipChange("c2", -1.0))), false)
        assertEquals(listOf(2.0, -1.0), pitches())
        assertTrue(vm.undoState.value)
        vm.historyManager.undo()
        assertEquals(listOf(0.0, 0.0), pitches())
        assertFalse(vm.undoState.value)
        assertTrue(vm.redoState.value)
        vm.historyManager.redo()
        assertEquals(listOf(2.0, -1.0), pitches())
        vm.save()
        // The pitches that redo brought back are what the save writes, so a reopened project reads
        // -1.0 for c2.
        assertEquals(-1.0, open().speechTrackItemsFlow.value[1].clip.pitch, 0.0)
    }

    @Test
    fun historyKeepsTheLast50AndDropsRedoOnANewCommand() {
        // 52 commands go into a history that keeps 50, so undo returns commands 51 down to 2 and
        // then null.
        val history = CommandHistory()
        val commands = List(52) { Noop() }
        commands.forEach(history::record)
        // On iteration 0 undo returns commands[51]; on iteration 49 it returns commands[2].
        repeat(50) { assertTrue(history.undo() === commands[51 - it]) }
        assertNull(history.undo())
        // All undone in a full history: a new command still goes in and is the only one left.
        val last = Noop()
        // Recording after everything has been undone leaves the new command as the only undo and
        // clears redo.
        history.record(last)
        assertTrue(history.canUndo.value && !history.canRedo.value)
        assertTrue(history.undo() === last)
        assertNull(history.undo())
    }

    @Test
    fun job17VoiceChangesFromTheBridge() {
        val vm = open()
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch { vm.observeTracks() }
        // Waits until all three event bus flows have a subscriber, so the events emitted below
        // have collectors to receive them.
        while (listOf(VoiceEventBus.sink, VoiceEventBus.batchSink, VoiceEventBus.ttsSink).any { it.subscriptionCount.value == 0 }) Thread.sleep(5)
        val bridge = GlobalContext.get().get<DatabaseHelper>()
        // Builds a clip map in the bridge's shape and copies c1.wav under the new id, because a
        // clip is kept only when its audio file exists.
        fun clip(id: String, voice: String?) = mapOf<Any?, Any?>(
            "id" to id, "url" to "$id.wav", "tts_voice_id" to voice, "balanced_volume" to 1.0, "pitch" to 0.0,
            "speed" to 1.0, "volume" to 1.0, "duration" to 1500,
        ).also { File(folder, "c1.wav").copyTo(File(folder, "$id.wav")) }
        // Polls up to 1000 times at 5 ms intervals, about 5 s in all, and returns the first
        // non-null value.
        fun <T> await(block: () -> T?): T {
            repeat(1000) { block()?.let { return it }; Thread.sleep(5) }
            throw AssertionError("timed out")
        }
        bridge.emitBatchVoiceChanged(listOf(mapOf("sentenceId" to "s1", "audioClip" to clip("v1", "voice9"), "speaker" to mapOf("speakerId" to "voice9"))))
        val changed = await { vm.speechTrackItemsFlow.value[0].takeIf { it.id == "v1" } }
        assertEquals(NamedSpeaker("voice9"), changed.speaker)
        // The new clip keeps the sentence's start and takes its own length.
        assertEquals(0.seconds..<1500.milliseconds, changed.clip.playRange)

        // A single change, with new text, to the track being edited.
        vm.currentTrackType = TrackType.Tts
        // currentTrackType is set to Tts first, since this change is aimed at the track being
        // edited.
        bridge.emitModifiedResultWithText("t1", "new words", clip("v2", null), mapOf("speakerId" to "spk1", "type" to "asr"))
        val tts = await { vm.ttsTrackItemsFlow.value[0].takeIf { it.id == "v2" } }
        assertEquals("new words", tts.clip.sentence.text)
        assertEquals(LocalSpeaker("spk1"), tts.speaker)
        // New TTS results land on the TTS track.
        bridge.emitNewTtsResults(
            listOf(mapOf("id" to "t2", "text" to "tts", "interval" to listOf(8000, 9000), "speaker" to "x", "audio_clip_id" to "v3", "original_audio_clip_id" to "v3")),
            listOf(clip("v3", "voice2")), mapOf("speakerId" to "x"),
        )
        // The new TTS item comes after t1's replacement, at index 1.
        assertEquals(NamedSpeaker("voice2"), await { vm.ttsTrackItemsFlow.value.getOrNull(1) }.speaker)
        // A handler still running records its command in the history before the collectors end.
        runBlocking { scope.coroutineContext.job.cancelAndJoin() }

        // After the first undo the TTS item is t1 again, and after the second the speech item is
        // c1; the redo then brings v1 back, and v1 is what the save writes.
        vm.historyManager.undo()
        assertEquals("t1", vm.ttsTrackItemsFlow.value[0].id)
        vm.historyManager.undo()
        assertEquals("c1", vm.speechTrackItemsFlow.value[0].id)
        vm.historyManager.redo()
        vm.save()
        assertEquals("v1", tracks().speechTracks[0].audioClipId)
        // After the save no sentence refers to c1, and its audio file is removed from the folder.
        assertFalse(File(folder, "c1.wav").exists())
    }

    /**
     * An empty command used only to fill the history.
     */
    private class Noop : EditCommand {
        override fun getTitle() = ""
        override fun getSummary() = ""
        override fun undo() {}
        override fun redo() {}
    }
}

/** A project folder as the Dart side leaves it: two speech sentences, one TTS and one recorded. */
object Projects {
    /**
     * Writes tracks.json, audio_clips.json and speakers.json, plus one silent WAV per clip, and
     * returns the same folder.
     */
    fun make(folder: File): File {
        // Intervals are given in milliseconds, and each sentence's original clip is the same as
        // its current clip.
        fun sentence(id: String, from: Int, to: Int, speaker: String, clip: String) =
            """{"id":"$id","text":"text $id","interval":[$from,$to],"speaker":"$speaker","audio_clip_id":"$clip","original_audio_clip_id":"$clip"}"""
        // A null voice turns into the literal null in the JSON, because the let returns null and
        // the string template prints it.
        fun clip(id: String, voice: String?, duration: Int) =
            """{"id":"$id","url":"$id.wav","tts_voice_id":${voice?.let { "\"$it\"" }},"balanced_volume":1.0,"pitch":0.0,"speed":1.0,"volume":1.0,"duration":$duration}"""
        File(folder, "tracks.json").writeText(
            """{"speech_track":[${sentence("s1", 0, 1000, "spk1", "c1")},${sentence("s2", 1000, 2500, "spk2", "c2")}],""" +
                """"tts_track":[${sentence("t1", 3000, 4000, "spk1", "t1")}],"record_track":[${sentence("r1", 5000, 6000, "x", "r1")}]}"""
        )
        File(folder, "audio_clips.json").writeText(
            "[${clip("c1", null, 1000)},${clip("c2", null, 1500)},${clip("t1", "voice1", 1000)},${clip("r1", null, 1000)}]"
        )
        File(folder, "speakers.json").writeText(
            """[{"id":"spk1","name":"A","tts_voice_id":null,"original_audio_clip_ids":["c1"]},""" +
                """{"id":"spk2","name":"B","tts_voice_id":null,"original_audio_clip_ids":["c2"]}]"""
        )
        // 16000 samples make one second of silence at 16 kHz.
        for (id in listOf("c1", "c2", "t1", "r1")) Wav.write(File(folder, "$id.wav"), ShortArray(16000))
        return folder
    }
}

/** A 16 kHz mono 16-bit WAV. */
object Wav {
    /**
     * Writes a 44-byte header: the RIFF size is 36 plus the data length, and the 16-byte fmt chunk
     * gives PCM format 1, 1 channel, 16000 Hz, a byte rate of 32000 (16000 × 2), a block align of
     * 2 and 16 bits per sample. The data chunk and the little-endian samples follow.
     */
    fun write(file: File, samples: ShortArray) {
        val data = java.nio.ByteBuffer.allocate(44 + samples.size * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        data.put("RIFF".toByteArray()).putInt(36 + samples.size * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples.size * 2)
        samples.forEach { data.putShort(it) }
        file.writeBytes(data.array())
    }
}
