/*
 * Handles two Flutter channel messages for an ExtractService, picked by kind. Kind 0 reserves a
 * job id, starts an extraction on the IO dispatcher in the service's scope, and replies with the
 * id at once, before the job finishes. For M4A it first probes the source with MediaExtractor to
 * choose between passing the AAC data through and encoding it again. Any other kind starts
 * cancelling the job with the given id and replies with a list holding null, or with a description
 * of the error.
 */
package unnamed

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.rennovel.foundation.log.Log
import io.flutter.plugin.common.BasicMessageChannel
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AudioExtractHandler(
    val owner: ExtractServiceHolder,
    val kind: Int,
) : BasicMessageChannel.MessageHandler<Any?> {
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (kind) {
            0 -> {
                val list = message as List<*>
                val params = list[0] as AudioExtractParams
                val callback = ExtractReplyCallback(reply)
                val service = owner as ExtractService

                // The counter is read and advanced under the service lock, so concurrent messages
                // get distinct ids: nextId 5 gives id 5 and leaves 6.
                val id = synchronized(service) {
                    service.nextId.also { service.nextId = it + 1 }
                }

                when (params.format) {
                    ExtractFormat.WAV -> {
                        val outputs = Exporter(CollectionInserter(service, id, 0))
                        service.scope.launch(Dispatchers.IO, block = EncodeExtractAction(service, outputs, params, id))
                    }

                    ExtractFormat.M4A -> {
                        val tag = MediaUtils2.logTag
                        val extractor = MediaExtractor()
                        val path = params.mediaFilePath

                        // These defaults remain if setDataSource throws, and the empty mime then
                        // sends the source to be encoded again. With no audio track, the numbers
                        // become 0.
                        var mime = ""
                        var sampleRate = 48000
                        var channelCount = 2
                        var profile = 0
                        try {
                            extractor.setDataSource(path)
                            val audioTrack = MediaUtils2.findAudioTrack(extractor)

                            channelCount = if (audioTrack != null) {
                                MediaUtils2.getIntOrMinusOne(audioTrack, MediaFormat.KEY_CHANNEL_COUNT)
                            } else {
                                0
                            }
                            val durationMs = MediaUtils2.getDurationMs(MediaMetadataRetriever(), path)
                            mime = audioTrack?.getString(MediaFormat.KEY_MIME) ?: ""
                            sampleRate = if (audioTrack != null) {
                                MediaUtils2.getIntOrMinusOne(audioTrack, MediaFormat.KEY_SAMPLE_RATE)
                            } else {
                                0
                            }
                            profile =
                                if (audioTrack != null) {
                                    MediaUtils2.getIntOrMinusOne(audioTrack, MediaFormat.KEY_PROFILE)
                                } else {
                                    0
                                }
                        } catch (e: IOException) {
                            Log.error(Log.Tag.Codec, "getAudioMimeType error: $e")
                        } finally {
                            // The extractor is released whether probing succeeds or fails.
                            extractor.release()
                        }
                        // A matching AAC source is handed over as is, everything else is encoded again
                        if (mime.contains("audio/mp4a") &&
                            (params.verifyMime == true ||
                                profile == 2 && channelCount == params.channelCount && sampleRate == params.sampleRate)
                        ) {
                            // Example: an audio/mp4a source with profile 2, 2 channels and 44100
                            // Hz matches params asking for 2 channels at 44100 and is passed
                            // through. Params asking for 48000 go to encoding unless verifyMime is
                            // true; a null verifyMime counts as false.
                            val lf = AudioInspector()
                            CollectionInserter(service, id, 1)
                            service.scope.launch(Dispatchers.IO, block = PassthroughExtractAction(lf, params, service, id))
                        } else {
                            val outputs2 = Exporter(CollectionInserter(service, id, 0))
                            service.scope.launch(Dispatchers.IO, block = EncodeExtractAction(service, outputs2, params, id))
                        }
                    }

                    else -> {}
                }
                // Formats other than WAV and M4A start no job but still get a fresh id in the
                // reply.
                callback.invoke(Result.success(id.toLong()))
            }
            else -> {
                val list = message as List<*>
                val value = list[0]
                // The message codec may deliver the id as Int or Long, so both are widened to
                // Long.
                val long = if (value is Int) value.toLong() else value as Long
                // Only failures while starting the cancel job are caught and reported. The cancel
                // itself runs later and does not affect this reply.
                val wrapped = try {
                    val service = owner as ExtractService
                    service.scope.launch(Dispatchers.IO, block = CancelExtractAction(service, long))
                    listOf(null)
                } catch (e: Throwable) {
                    describeThrowable(e)
                }
                reply.reply(wrapped)
            }
        }
    }
}
