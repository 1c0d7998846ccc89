/*
 * Exercises the voice bridge in both directions through the Dart side of the app's Flutter engine.
 * Calls into the host go through send on VoiceHost channels. The events they post to
 * VoiceEventBus's three flows are merged by one collector and appended to events in arrival order.
 * Calls out go from the listener of the Koin-provided VoiceFlutterBridgeManager to VoiceFlutter
 * channels. For those, answer installs Dart-side handlers that record each message and reply with
 * a canned list. The collector's scope belongs to the test instance and is cancelled after each
 * test.
 */
package unnamed

import ai.obretec.magpie.AppRunner
import io.flutter.plugin.common.BasicMessageChannel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent

/** Jobs 5 and 6: from the app's start, the voice bridge both ways, through the Flutter stand-in as the Dart side talks to it. */
@RunWith(AppRunner::class)
class VoiceBridgeTest {
    private val events = mutableListOf<Any>()
    /**
     * Unconfined runs the launched collection in the current thread until it first suspends,
     * instead of waiting for a dispatch, so the collector starts while the instance is being
     * built.
     */
    private val collector = CoroutineScope(Dispatchers.Unconfined).apply {
        launch { merge(VoiceEventBus.sink, VoiceEventBus.batchSink, VoiceEventBus.ttsSink).collect { events += it } }
    }

    @After
    fun stop() = collector.cancel()

    private val dart = FlutterRouter.flutterEngine!!.dartExecutor.dartSide
    /**
     * This is a getter, so the codec is fetched from the provider on each use rather than once.
     */
    private val codec get() = VoiceFlutterChannel.codecProvider.codec()

    private fun send(method: String, vararg args: Any?): Any? {
        // The value "none" survives only if the channel has not called back by the time send
        // returns, which tells that case apart from a null reply.
        var reply: Any? = "none"
        BasicMessageChannel(dart, "dev.flutter.pigeon.voice.VoiceHost.$method", codec).send(args.toList()) { reply = it }
        return reply
    }

    /**
     * The clip map as it travels over the channel, with no TTS voice id.
     */
    private fun clip(id: String) = mapOf("id" to id, "url" to "$id.wav", "tts_voice_id" to null, "balanced_volume" to 1.0, "pitch" to 0, "speed" to 1.0, "volume" to 1.0)

    @Test
    fun resultsIn() {
        val asr = mapOf("speakerId" to "spk1", "type" to "asr")
        val tts = mapOf("speakerId" to "voice9", "type" to "tts")
        // A void call that succeeds replies with a one-element list holding null.
        assertEquals(listOf(null), send("emitModifiedResultWithText", "s1", "hello", clip("c1"), asr))
        assertEquals(listOf(null), send("emitModifiedResult", "s2", clip("c2"), tts))
        val change = mapOf("sentenceId" to "s3", "audioClip" to clip("c3"), "speaker" to asr)
        // A change that does not convert is dropped from the batch.
        assertEquals(listOf(null), send("emitBatchVoiceChanged", listOf(change, mapOf("sentenceId" to "s4"))))
        val sentence = { id: String, clipId: String ->
            mapOf("id" to id, "text" to "hi", "interval" to listOf(0, 900), "speaker" to "spk1", "audio_clip_id" to clipId, "original_audio_clip_id" to clipId)
        }
        // Only the sentence whose clip came with it makes an event.
        assertEquals(listOf(null), send("emitNewTtsResults", listOf(sentence("s5", "c5"), sentence("s6", "c6")), listOf(clip("c5")), tts))

        // Takes the first four events in arrival order, one per call above. The batch call gives
        // one ChangeList, and the TTS call gives one list of events.
        val (withText, simple, batch, ttsResults) = events
        assertEquals(listOf("s1", "c1", "spk1", "hello"), (withText as VoiceModifiedEvent).run { listOf(sentenceId, audioClip.id, speakerId, text) })
        // With type tts the simple event carries no speakerId, while the asr metadata gave spk1 to
        // the event with text.
        assertEquals(listOf("s2", "c2", null), (simple as VoiceModifiedEventSimple).run { listOf(sentenceId, audioClip.id, speakerId) })
        assertEquals(listOf("s3"), (batch as ChangeList).changes.map { it.sentenceId })
        // Although the tts metadata names voice9, the new TTS result is expected to carry a null
        // speakerId.
        assertEquals(listOf("s5" to null), (ttsResults as List<*>).map { (it as NewTtsResultEvent).sentence.id to it.speakerId })

        val file = File.createTempFile("take", ".wav")
        // uriExists takes a URI string. A temp file that exists gives true, and a file URI to a
        // missing path gives false.
        assertEquals(listOf(true), send("uriExists", file.toURI().toString()))
        assertEquals(listOf(false), send("uriExists", "file:///nowhere/take.wav"))
    }

    @Test
    fun malformedResults() {
        // A null text fails the call with error details and posts nothing.
        val reply = send("emitModifiedResultWithText", "s1", null, clip("c1"), mapOf("speakerId" to "spk1", "type" to "asr"))
        // The first element of the error reply is expected to be the exception's simple class
        // name.
        assertEquals("NullPointerException", (reply as List<*>)[0])
        // Without metadata no event can be made either; the call fails.
        assertEquals(3, (send("emitModifiedResult", "s2", clip("c2"), null) as List<*>).size)
        assertTrue(events.isEmpty())
    }

    /**
     * Installs a Dart-side handler for one VoiceFlutter method that stores the latest message
     * under the method's name and replies with the given value. Setting a handler again on the
     * same channel replaces the old one, which requestErrors relies on.
     */
    private fun answer(method: String, reply: Any?, received: MutableMap<String, Any?> = mutableMapOf()) =
        BasicMessageChannel(dart, "dev.flutter.pigeon.voice.VoiceFlutter.$method", codec)
            .setMessageHandler { message, r -> received[method] = message; r.reply(reply) }

    /**
     * Looked up through Koin on each use. The !! requires the manager to have a listener by the
     * time a test calls it.
     */
    private val listener get() = KoinJavaComponent.get<VoiceFlutterBridgeManager>(VoiceFlutterBridgeManager::class.java).listener!!

    @Test
    fun requestsOut() {
        val received = mutableMapOf<String, Any?>()
        // Each canned reply is wrapped as a one-element list, Pigeon's success shape. A null value
        // stands for a void method.
        mapOf(
            "updateTrackMediaMetadata" to true, "setProjectTemporary" to null, "startRecordRecognition" to mapOf("task" to "t1"),
            "cancelRecordRecognition" to null, "getSpeakerName" to "Ann", "getProjectSource" to "camera",
        ).forEach { (method, value) -> answer(method, listOf(value), received) }
        val results = mutableListOf<Any?>()
        // getOrThrow makes a failed request throw inside the callback instead of recording a
        // value.
        val keep = { result: Result<Any?> -> results += result.getOrThrow() }
        listener.updateTrackMediaMetadata(mapOf("media_path" to "a.mp4"), "video_track", "/p", keep)
        listener.setProjectTemporary(7, keep)
        listener.startRecordRecognition("a.wav", "/p", "en", "pid", "t1", keep)
        listener.cancelRecordRecognition("t1", keep)
        listener.getSpeakerName("s1", "/p", keep)
        listener.getProjectSource(8, keep)
        // Void methods come back as Unit, and the others as the values answered above.
        assertEquals(listOf(true, Unit, mapOf("task" to "t1"), Unit, "Ann", "camera"), results)
        assertEquals(listOf(mapOf("media_path" to "a.mp4"), "video_track", "/p"), received["updateTrackMediaMetadata"])
        // setProjectTemporary(7) sends 7 as a Long plus a second argument of false.
        assertEquals(listOf(7L, false), received["setProjectTemporary"])
        assertEquals(listOf("a.wav", "/p", "en", "pid", "t1"), received["startRecordRecognition"])
        assertEquals(listOf("s1", "/p"), received["getSpeakerName"])
    }

    @Test
    fun requestErrors() {
        val failures = mutableListOf<Throwable?>()
        val keep = { result: Result<Any?> -> failures += result.exceptionOrNull() }
        // Too many recognitions at once comes back as its own error, other errors as they came.
        answer("startRecordRecognition", listOf("toManyRequests", "busy", null))
        listener.startRecordRecognition("a.wav", "/p", "en", "pid", "t1", keep)
        // This replaces the earlier handler, so the second request gets the asr error instead.
        answer("startRecordRecognition", listOf("asr", "failed", null))
        listener.startRecordRecognition("a.wav", "/p", "en", "pid", "t2", keep)
        assertTrue(failures[0] is TooManyRequestsException)
        // Uses the FlutterError's code where there is one, otherwise the exception's message. Here
        // that gives busy from the TooManyRequestsException and asr from the FlutterError.
        assertEquals(listOf("busy", "asr"), failures.map { (it as? FlutterError)?.code ?: it?.message })
    }
}
