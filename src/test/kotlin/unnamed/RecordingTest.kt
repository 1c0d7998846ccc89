/*
 * Records through a shadow AudioRecord into an editor view model and follows each take through
 * recognition. setUp registers the bridge in Koin and puts a fake Dart listener on it that keeps
 * each recognition request with its reply callback. It then opens a project and starts collecting
 * tracks at 7 s on a background scope. The record helper feeds a set number of bytes and stops
 * with a language. The await helper pumps the main looper until a condition holds. The tests
 * answer the kept callbacks by hand to check the WAV, resumed start times, the sentence split and
 * each failure path.
 */
package unnamed

import android.content.Context
import android.os.Looper
import java.io.File
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import ai.obretec.magpie.NativeRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord

/** Job 16: a recording from AudioRecord lands as a WAV on the record track and is split by recognition. */
@RunWith(NativeRunner::class)
@Config(application = android.app.Application::class)
class RecordingTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val context: Context = RuntimeEnvironment.getApplication()
    private val bridge = VoiceFlutterBridgeManager(context)
    /**
     * Each entry pairs the request's file, folder and language with the callback that delivers the
     * result; a test completes recognition by calling that callback itself.
     */
    private val requests = mutableListOf<Pair<List<String>, (Result<Any?>) -> Unit>>()
    /**
     * Track collection runs on the Default dispatcher, off the main looper that the test drives by
     * hand; tearDown cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    private lateinit var folder: File
    private lateinit var vm: AudioEditorViewModel

    @Before
    fun setUp() {
        startKoin { modules(module { single { context }; single<DatabaseHelper> { bridge } }) }
        bridge.listener = Dart(requests)
        folder = Projects.make(tmp.newFolder("project"))
        vm = AudioEditorViewModel().apply {
            repo = ShotTimelineLoader(AudioSource(folder.path))
            // initialize suspends, so runBlocking makes it finish before the recorder is set up on
            // the same view model.
            runBlocking { audioClipManager.initialize(repo, context, null) }
            initAudioRecord(this, 44100, null)
        }
        // Collection starts at 7 seconds, which is why the first take lands at 7 s on the
        // timeline.
        scope.launch { vm.audioRecordManager.collectTracks(context, 7.seconds) }
    }

    @After
    fun tearDown() {
        scope.cancel()
        ShadowAudioRecord.clearSource()
        stopKoin()
    }

    /** Records bytes from the microphone, then stops with the language. */
    private fun record(bytes: Int, language: AsrLanguage = AsrLanguage.English) {
        var left = bytes
        // The source fills each read with the value 7 until `left` bytes have been handed out,
        // then returns 0.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int =
                minOf(size, left).also { n -> data.fill(7, offset, offset + n); left -= n }
        })
        val manager = vm.audioRecordManager
        // Setting the flow to true starts recording. The loop waits until the source has handed
        // out every byte before stopping, so the take holds exactly `bytes` of audio.
        manager.isRecordingFlow.value = true
        while (left > 0) Thread.sleep(5)
        vm.stopRecording(language)
    }

    /** Runs the main looper (recognition is asked for on it) until block gives a value. */
    private fun <T> await(block: () -> T?): T {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            block()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /**
     * Takes are counted from the second item of the record track; the first item is skipped.
     */
    private fun records() = vm.recordTrackItemsFlow.value.drop(1)

    @Test
    fun job16RecordingLandsAsWavOnTheRecordTrackAndIsSplit() {
        record(8820)
        val recorded = await { records().singleOrNull() }
        val wav = File(folder, "${recorded.id}.wav")
        // A 44-byte WAV header plus the 8820 bytes that were fed.
        assertEquals(44L + 8820, wav.length())
        assertEquals(7.seconds, recorded.clip.playRange.start)
        // The take stays marked as transcribing until the reply arrives.
        assertTrue(recorded.clip.sentence.isTranscribing())
        assertEquals(AsrLanguage.English, recorded.language)
        val (args, reply) = await { requests.singleOrNull() }
        // The request carries the WAV path, the project folder and "en-US" for English.
        assertEquals(listOf(wav.path, folder.path, "en-US"), args)

        // Resumed: the next recording starts where the last one ended.
        record(4410, AsrLanguage.Korean)
        val second = await { records().getOrNull(1) }
        // The second take starts exactly where the first one ends, with no gap.
        assertEquals(recorded.clip.playRange.endExclusive, second.clip.playRange.start)

        // Recognition cut the first into two sentences, each with its own file.
        Wav.write(File(folder, "asr1.wav"), ShortArray(100))
        Wav.write(File(folder, "asr2.wav"), ShortArray(100))
        // The WAVs are written first because a sentence whose clip file is missing fails, as
        // recognitionErrorPaths shows. Intervals 0–400 and 400–900 ms are offsets into the take,
        // so they land at 7.0–7.4 s and 7.4–7.9 s.
        reply(Result.success(mapOf(
            "sentences" to listOf(sentence("x1", 0, 400, "asr1"), sentence("x2", 400, 900, "asr2")),
            "audio_clips" to listOf(clip("asr1"), clip("asr2")),
        )))
        // The two parts replace the first take, and the second take remains, so three takes are
        // counted.
        await { records().takeIf { it.size == 3 } }
        val split = vm.recordTrackItemsFlow.value.filter { it.id.startsWith("asr") }
        assertEquals(listOf(7.seconds..<7.4.seconds, 7.4.seconds..<7.9.seconds), split.map { it.clip.playRange })
        // The sentence's "speaker" string becomes the item's AsrSpeaker.
        assertEquals(AsrSpeaker("spk"), split[0].speaker)
    }

    @Test
    fun recognitionErrorPaths() {
        val errors = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        // Errors emitted by the record manager are gathered on the background scope into a list
        // that can be read from the test thread.
        scope.launch { vm.audioRecordManager.events.collect { errors += it } }
        record(4410)
        // the clip is turned down while it is recognized; a failed recognition keeps that
        val item = await { records().singleOrNull() }
        vm.audioClipManager.updateTrackItem(TrackType.Record, item.copy(clip = item.clip.copy(volume = 0.5)), false) { it.id == item.id }
        // Requests pile up across takes, so this take's request is the single one; answering it
        // with a failure must emit a TranscriptionException.
        await { requests.singleOrNull() }.second(Result.failure(IllegalStateException("offline")))
        val failed = await { errors.firstOrNull() }
        assertTrue(failed is TranscriptionException)
        // transcribing ends false after a failure and null after an empty success, so the two
        // cases are told apart by the null.
        assertEquals(false, records().single().clip.sentence.transcribing)
        assertEquals(0.5, records().single().clip.volume, 0.0)

        // Nothing recognized: the clip stays, no longer transcribing and without a speaker.
        record(4410)
        // This take's request is the second one kept, hence index 1.
        await { requests.getOrNull(1) }.second(Result.success(mapOf("sentences" to emptyList<Any>(), "audio_clips" to emptyList<Any>())))
        val kept = await { records().getOrNull(1)?.takeIf { it.clip.sentence.transcribing == null } }
        assertEquals(DefaultSpeaker, kept.speaker)

        // A sentence whose audio clip has no file: the recognition fails.
        record(4410)
        // Unlike the split, no gone.wav is written before the reply.
        await { requests.getOrNull(2) }.second(Result.success(mapOf("sentences" to listOf(sentence("x9", 0, 400, "gone")), "audio_clips" to listOf(clip("gone")))))
        await { records().getOrNull(2)?.takeIf { it.clip.sentence.transcribing == false } }

        // Without a connected bridge the recognition fails at once.
        bridge.listener = null
        record(4410)
        await { records().getOrNull(3)?.takeIf { it.clip.sentence.transcribing == false } }
    }

    /**
     * Builds a sentence as the Dart reply carries it; interval is [from, to] in ms from the start
     * of the take.
     */
    private fun sentence(id: String, from: Int, to: Int, clip: String) = mapOf(
        "id" to id, "text" to "hi", "interval" to listOf(from, to), "speaker" to "spk",
        "audio_clip_id" to clip, "original_audio_clip_id" to clip,
    )

    /**
     * The clip's url is a file name inside the project folder, matching the WAVs written beside
     * it.
     */
    private fun clip(id: String) = mapOf(
        "id" to id, "url" to "$id.wav", "tts_voice_id" to null, "balanced_volume" to 1.0, "pitch" to 0.0,
        "speed" to 1.0, "volume" to 1.0, "duration" to 400,
    )

    /** Plays the Dart side of the voice bridge: keeps each recognition request and its reply. */
    private class Dart(val requests: MutableList<Pair<List<String>, (Result<Any?>) -> Unit>>) : BridgeListener {
        override fun startRecordRecognition(
            mediaFilePathArg: String, projectFolderArg: String, languageArg: String, pidArg: String,
            taskIdentifierArg: String, callback: (Result<Any?>) -> Unit,
        ) {
            // The list is locked while it is appended to; only the path, folder and language are
            // kept, and the pid and task id are dropped.
            synchronized(requests) { requests += listOf(mediaFilePathArg, projectFolderArg, languageArg) to callback }
        }

        override fun updateTrackMediaMetadata(mediaArg: Map<String?, Any?>, trackNameArg: String, projectFolderArg: String, callback: (Result<Any?>) -> Unit) {}
        override fun cancelRecordRecognition(taskIdentifierArg: String, callback: (Result<Any?>) -> Unit) {}
        override fun setProjectTemporary(lectureIdArg: Long, callback: (Result<Any?>) -> Unit) {}
        override fun getSpeakerName(sentenceIdArg: String, projectFolderArg: String, callback: (Result<Any?>) -> Unit) {}
        override fun getProjectSource(projectIdArg: Long, callback: (Result<Any?>) -> Unit) {}
    }
}
