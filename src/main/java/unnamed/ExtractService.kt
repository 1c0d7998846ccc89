package unnamed

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.runInterruptible

enum class ExtractFormat { WAV, M4A }

/** What to extract: the media file's audio, written to outputPath with these channels and sample rate. */
data class AudioExtractParams(
    val mediaFilePath: String,
    val outputPath: String,
    val format: ExtractFormat,
    val channelCount: Int,
    val sampleRate: Int,
    val verifyMime: Boolean? = null,
) {
    fun toList(): List<Any?> = listOf(mediaFilePath, outputPath, format.ordinal, channelCount, sampleRate, verifyMime)

    companion object {
        fun fromList(list: List<Any?>) = AudioExtractParams(
            list[0] as String, list[1] as String, ExtractFormat.entries[(list[2] as Number).toInt()],
            (list[3] as Number).toInt(), (list[4] as Number).toInt(), list[5] as Boolean?,
        )
    }
}

object AudioExtractCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type) {
        TYPE_PARAMS -> (readValue(buffer) as List<Any?>?)?.let { AudioExtractParams.fromList(it) }
        else -> super.readValueOfType(type, buffer)
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        if (value is AudioExtractParams) {
            stream.write(TYPE_PARAMS.toInt())
            writeValue(stream, value.toList())
        } else {
            super.writeValue(stream, value)
        }
    }

    private const val TYPE_PARAMS: Byte = -128
}

/** The extraction that the Dart side calls, on `dev.flutter.pigeon.audio_extract.AudioExtractHost.*` (extract, cancel). */
interface ExtractServiceHolder {
    companion object {
        val codec: MessageCodec<Any?> = AudioExtractCodec

        /** Sets the handlers on the messenger, or clears them when api is null. */
        fun setUp(binaryMessenger: BinaryMessenger, api: ExtractServiceHolder?) {
            listOf("extract", "cancel").forEachIndexed { kind, method ->
                BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.audio_extract.AudioExtractHost.$method", codec)
                    .setMessageHandler(api?.let { AudioExtractHandler(it, kind) })
            }
        }
    }
}

/** Native-to-Dart calls of the extraction: its progress (0 to 1), and its end (error null when the file is written). */
class AudioExtractFlutterApi(private val messenger: BinaryMessenger) {
    fun onProgress(idArg: Long, progressArg: Double, callback: (Result<Any?>) -> Unit) = send("onProgress", listOf(idArg, progressArg), callback)

    fun onFinished(idArg: Long, errorArg: String?, callback: (Result<Any?>) -> Unit) = send("onFinished", listOf(idArg, errorArg), callback)

    private fun send(method: String, args: List<Any?>, callback: (Result<Any?>) -> Unit) {
        val channelName = "dev.flutter.pigeon.audio_extract.AudioExtractFlutterApi.$method"
        BasicMessageChannel(messenger, channelName, ExtractServiceHolder.codec).send(args, ChannelReplyHandler(channelName, 0, callback))
    }
}

/** Replies to an extract call with the extraction's id. */
class ExtractReplyCallback(private val reply: BasicMessageChannel.Reply<Any?>) : (Result<Long>) -> Unit {
    override fun invoke(result: Result<Long>) =
        reply.reply(result.exceptionOrNull()?.let { describeThrowable(it) } ?: listOf(result.getOrNull()))
}

/** The audio extraction plugin; each extraction runs on its scope under an id from nextId. */
class ExtractService : FlutterPlugin, ExtractServiceHolder {
    var nextId = 0
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    var flutterApi: AudioExtractFlutterApi? = null

    /** How to stop each running extraction, by id. */
    val running = ConcurrentHashMap<Int, () -> Unit>()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        flutterApi = AudioExtractFlutterApi(binding.binaryMessenger)
        ExtractServiceHolder.setUp(binding.binaryMessenger, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        ExtractServiceHolder.setUp(binding.binaryMessenger, null)
        scope.coroutineContext.cancelChildren()
    }

    /**
     * Runs one extraction, stoppable by cancel(id) meanwhile, and tells the Dart side how it ended: work gives true
     * when the file is written, false when it failed, null when it was stopped.
     */
    suspend fun run(id: Int, stop: (() -> Unit)?, work: suspend () -> Boolean?) {
        val job = currentCoroutineContext().job
        running[id] = stop ?: { job.cancel() }
        val error = try {
            when (work()) {
                true -> null.also { applyValue(this, id, 1f) }
                false -> "failed"
                null -> "cancelled"
            }
        } catch (e: CancellationException) {
            "cancelled"
        } catch (e: Exception) {
            e.toString()
        } finally {
            running.remove(id)
        }
        flutterApi?.onFinished(id.toLong(), error) {}
    }

    fun cancel(id: Int) {
        running[id]?.invoke()
    }

    companion object {
        fun applyValue(service: ExtractService, id: Int, progress: Float) {
            service.flutterApi?.onProgress(id.toLong(), progress.toDouble()) {}
        }
    }
}

/** Decodes the media file's audio and encodes it anew, as WAV or as AAC in M4A. */
class EncodeExtractAction(
    private val service: ExtractService,
    private val exporter: Exporter,
    private val params: AudioExtractParams,
    private val id: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = service.run(id, null) {
        val input = AudioInfo().apply { path = params.mediaFilePath }
        val format = if (params.format == ExtractFormat.WAV) AudioFormat.WAV else AudioFormat.AAC
        runInterruptible { exporter.export(ExportParams(listOf(input), params.outputPath, params.channelCount, params.sampleRate, 128_000, format)) }
    }
}

/** Copies the media file's AAC track as it is into an M4A. */
class PassthroughExtractAction(
    private val inspector: AudioInspector,
    private val params: AudioExtractParams,
    private val service: ExtractService,
    private val id: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = service.run(id, { inspector.cancelled = true }) {
        val request = AudioRequest(params.mediaFilePath, params.outputPath, CollectionInserter(service, id, 1))
        when (val result = inspector.validateAudioFile(request)) {
            AudioStatus.COMPLETED -> true
            AudioStatus.CANCELLED -> null
            is AudioFailure -> throw IllegalStateException(result.message)
        }
    }
}

class CancelExtractAction(private val service: ExtractService, private val id: Long) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = service.cancel(id.toInt())
}
