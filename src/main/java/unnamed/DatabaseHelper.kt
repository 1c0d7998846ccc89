package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** The voice results that the Dart side sends in, on `dev.flutter.pigeon.voice.VoiceHost.*`. */
interface DatabaseHelper {
    fun uriExists(uri: String): Boolean

    fun emitModifiedResultWithText(sentenceId: String, s: String?, audioClip: Map<Any?, Any?>, map: Map<Any?, Any?>?)

    fun emitModifiedResult(sentenceId: String, audioClip: Map<Any?, Any?>, map: Map<Any?, Any?>?)

    fun emitBatchVoiceChanged(changeList: List<Map<Any?, Any?>>)

    fun emitNewTtsResults(sentences: List<Map<Any?, Any?>>, audioClips: List<Map<Any?, Any?>>, map: Map<Any?, Any?>?)

    companion object {
        /** Sets the handlers on the messenger, or clears them when api is null. */
        fun setUp(binaryMessenger: BinaryMessenger, api: DatabaseHelper?) {
            val prefix = "dev.flutter.pigeon.voice.VoiceHost."
            val codec = VoiceFlutterChannel.codecProvider.codec()
            // The handler's type is the method's index here.
            listOf("emitModifiedResultWithText", "emitModifiedResult", "emitBatchVoiceChanged", "emitNewTtsResults")
                .forEachIndexed { type, method ->
                    BasicMessageChannel(binaryMessenger, prefix + method, codec)
                        .setMessageHandler(api?.let { ChannelMessageHandler(it, type) })
                }
            BasicMessageChannel(binaryMessenger, prefix + "uriExists", codec).setMessageHandler(api?.let {
                BasicMessageChannel.MessageHandler { message, reply ->
                    reply.reply(runCatching { listOf(it.uriExists((message as List<*>)[0] as String)) }
                        .getOrElse { e -> describeThrowable(e) })
                }
            })
        }
    }
}

/** The bridge manager as the sink of the Dart side's voice events (the Koin module binds it to VoiceFlutterBridgeManager). */
interface BridgeEventSink

/** The requests to the Dart side, on `dev.flutter.pigeon.voice.VoiceFlutter.*`; each reply comes back through its callback. */
interface BridgeListener {
    fun updateTrackMediaMetadata(mediaArg: Map<String?, Any?>, trackNameArg: String, projectFolderArg: String, callback: (Result<Any?>) -> Unit)

    fun setProjectTemporary(lectureIdArg: Long, callback: (Result<Any?>) -> Unit)

    fun startRecordRecognition(
        mediaFilePathArg: String,
        projectFolderArg: String,
        languageArg: String,
        pidArg: String,
        taskIdentifierArg: String,
        callback: (Result<Any?>) -> Unit,
    )

    fun cancelRecordRecognition(taskIdentifierArg: String, callback: (Result<Any?>) -> Unit)

    fun getSpeakerName(sentenceIdArg: String, projectFolderArg: String, callback: (Result<Any?>) -> Unit)

    fun getProjectSource(projectIdArg: Long, callback: (Result<Any?>) -> Unit)
}

/** The Pigeon codec of the voice channels. */
class VoiceCodecProvider {
    @Suppress("UNCHECKED_CAST")
    fun codec(): MessageCodec<Any?> = VoiceFlutterChannel.codecLazy.value as MessageCodec<Any?>
}
