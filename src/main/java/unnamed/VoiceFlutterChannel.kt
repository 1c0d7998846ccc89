/*
 * Sends voice-related calls from Android to the Dart side over Flutter BasicMessageChannels. Each
 * method opens a channel named after the call on the shared binaryMessenger and uses the codec
 * from codecProvider. It sends the arguments as a list and passes the reply to a
 * ChannelReplyHandler together with the caller's callback. The class keeps no state other than the
 * messenger.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

class VoiceFlutterChannel(
    @JvmField val binaryMessenger: BinaryMessenger
) : BridgeListener {
    companion object {
        /**
         * The same provider serves every channel this class creates, so all calls are encoded with
         * its codec.
         */
        @JvmField
        val codecProvider = VoiceCodecProvider()
        @JvmField
        val codecLazy: Lazy<Any?> = lazy(CodecInitializer.voiceCodec)
    }
    /**
     * A new channel object is built for each call. The Dart side must read the list elements in
     * the order sent: media, track name, then project folder.
     */
    override fun updateTrackMediaMetadata(mediaArg: Map<String?, Any?>, trackNameArg: String, projectFolderArg: String, callback: (Result<Any?>) -> Unit)
{
    val channelName = "dev.flutter.pigeon.voice.VoiceFlutter.updateTrackMediaMetadata"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codecProvider.codec())
    // ChannelReplyHandler receives the channel name, a numeric argument specific to each method,
    // and the callback.
    channel.send(listOf<Any>(mediaArg, trackNameArg, projectFolderArg), ChannelReplyHandler(channelName, 8, callback))
}
    override fun setProjectTemporary(lectureIdArg: Long, callback: (Result<Any?>) -> Unit)
{
    val channelName = "dev.flutter.pigeon.voice.VoiceFlutter.setProjectTemporary"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codecProvider.codec())
    // The second list element is always false, whatever the caller passes.
    channel.send(listOf<Any>(lectureIdArg, false), ChannelReplyHandler(channelName, 7, callback))
}
    override fun startRecordRecognition(mediaFilePathArg: String, projectFolderArg: String, languageArg: String, pidArg: String, taskIdentifierArg: String, callback: (Result<Any?>) -> Unit)
{
    val channelName = "dev.flutter.pigeon.voice.VoiceFlutter.startRecordRecognition"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codecProvider.codec())
    // Five positional arguments: media path, project folder, language, pid, then task identifier.
    // Reordering them changes what the receiver reads.
    channel.send(listOf<Any>(mediaFilePathArg, projectFolderArg, languageArg, pidArg, taskIdentifierArg), ChannelReplyHandler(channelName, 12, callback))
}
    override fun cancelRecordRecognition(taskIdentifierArg: String, callback: (Result<Any?>) -> Unit)
{
    val channelName = "dev.flutter.pigeon.voice.VoiceFlutter.cancelRecordRecognition"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codecProvider.codec())
    // The task identifier is sent alone in a one-element list.
    channel.send(listOf<Any>(taskIdentifierArg), ChannelReplyHandler(channelName, 10, callback))
}
    override fun getSpeakerName(sentenceIdArg: String, projectFolderArg: String, callback: (Result<Any?>) -> Unit)
{
    val channelName = "dev.flutter.pigeon.voice.VoiceFlutter.getSpeakerName"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codecProvider.codec())
    channel.send(listOf<Any>(sentenceIdArg, projectFolderArg), ChannelReplyHandler(channelName, 9, callback))
}
    override fun getProjectSource(projectIdArg: Long, callback: (Result<Any?>) -> Unit)
{
    val channelName = "dev.flutter.pigeon.voice.VoiceFlutter.getProjectSource"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codecProvider.codec())
    channel.send(listOf<Any>(projectIdArg), ChannelReplyHandler(channelName, 11, callback))
}
}
