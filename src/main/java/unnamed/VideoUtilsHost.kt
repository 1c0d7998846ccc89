/*
 * Carries media metadata and thumbnail requests between Kotlin and the Dart side over Flutter
 * message channels. MediaMetadata2 and ThumbnailOptions flatten to positional lists and back.
 * VideoUtilsCodec writes a type byte ahead of each such list so the reader knows which fromList to
 * call. VideoUtilsHost.setUp registers one channel per method, casts the incoming arguments, calls
 * the api and turns its Result into the reply.
 */
package unnamed

import android.graphics.Bitmap
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * StandardMessageCodec can hand back an integer as Int or Long, so going through Number accepts
 * either; null stays null, and a non-number throws ClassCastException.
 */
private fun Any?.toLongOrNull(): Long? = (this as Number?)?.toLong()

/** A media file's metadata as the Dart side gets it. */
data class MediaMetadata2(
    val duration: Long,
    val mimeType: String?,
    val width: Long?,
    val height: Long?,
    val rotation: Long?,
    val fps: Long,
    val videoCodec: String?,
    val audioCodec: String?,
    val videoMimeType: String?,
    val audioChannels: Long?,
    val audioSampleRate: Long,
    val audioMimeType: String?,
    val audioTracks: Long,
    val videoTracks: Long,
    val hasHdrVideo: Boolean,
    val hasHdrAudio: Boolean,
    val filePath: String,
    val fileSize: Long,
    val startTimeMillis: Long,
    val avcCodecs: String?,
    val hevcCodecs: String?,
    val videoTrackDurationMillis: Long?,
    val audioTrackDurationMillis: Long?,
) {
    // The list order is the wire format, and fromList reads the same indices, so a new field must
    // be appended in both.
    fun toList(): List<Any?> = listOf(
        duration, mimeType, width, height, rotation, fps, videoCodec, audioCodec, videoMimeType, audioChannels,
        audioSampleRate, audioMimeType, audioTracks, videoTracks, hasHdrVideo, hasHdrAudio, filePath, fileSize,
        startTimeMillis, avcCodecs, hevcCodecs, videoTrackDurationMillis, audioTrackDurationMillis,
    )

    companion object {
        // The elements read with !! (duration, fps, audioSampleRate, track counts, fileSize,
        // startTimeMillis), and filePath cast to String, throw on null; a list shorter than 23
        // throws IndexOutOfBoundsException.
        fun fromList(list: List<Any?>) = MediaMetadata2(
            list[0].toLongOrNull()!!, list[1] as String?, list[2].toLongOrNull(), list[3].toLongOrNull(),
            list[4].toLongOrNull(), list[5].toLongOrNull()!!, list[6] as String?, list[7] as String?,
            list[8] as String?, list[9].toLongOrNull(), list[10].toLongOrNull()!!, list[11] as String?,
            list[12].toLongOrNull()!!, list[13].toLongOrNull()!!, list[14] as Boolean, list[15] as Boolean,
            list[16] as String, list[17].toLongOrNull()!!, list[18].toLongOrNull()!!, list[19] as String?,
            list[20] as String?, list[21].toLongOrNull(), list[22].toLongOrNull(),
        )
    }
}

/** What frame to take from a video, and the size to give it. */
data class ThumbnailOptions(
    val filePath: String,
    val timeUs: Long? = null,
    val width: Long? = null,
    val height: Long? = null,
    val cropToFit: Boolean? = null,
) {
    fun toList(): List<Any?> = listOf(filePath, timeUs, width, height, cropToFit)

    companion object {
        // Only filePath is required; a null time, size or cropToFit passes through as null.
        fun fromList(list: List<Any?>) = ThumbnailOptions(
            list[0] as String, list[1].toLongOrNull(), list[2].toLongOrNull(), list[3].toLongOrNull(), list[4] as Boolean?,
        )
    }
}

/** The thumbnail as the PNG bytes that the Dart side shows. */
fun Bitmap.toByteArray(): ByteArray =
    ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

object VideoUtilsCodec : StandardMessageCodec() {
    // After the tag byte comes the nested list written by writeValue; a null list decodes to null
    // rather than an object.
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type) {
        TYPE_METADATA -> (readValue(buffer) as List<Any?>?)?.let { MediaMetadata2.fromList(it) }
        TYPE_THUMBNAIL_OPTIONS -> (readValue(buffer) as List<Any?>?)?.let { ThumbnailOptions.fromList(it) }
        else -> super.readValueOfType(type, buffer)
    }

    // The tag must be written before the list, since readValueOfType reads the tag first to pick
    // the type.
    override fun writeValue(stream: ByteArrayOutputStream, value: Any?): Unit = when (value) {
        is MediaMetadata2 -> {
            stream.write(TYPE_METADATA.toInt())
            writeValue(stream, value.toList())
        }
        is ThumbnailOptions -> {
            stream.write(TYPE_THUMBNAIL_OPTIONS.toInt())
            writeValue(stream, value.toList())
        }
        else -> super.writeValue(stream, value)
    }

    // readValueOfType and writeValue both match on these two tags; any other byte falls through to
    // StandardMessageCodec.
    private const val TYPE_METADATA: Byte = -128
    private const val TYPE_THUMBNAIL_OPTIONS: Byte = -127
}

/** The video utilities that the Dart side calls, on `dev.flutter.pigeon.video_utils.VideoUtilsHost.*`. */
interface VideoUtilsHost {
    fun getMediaMetadata(path: String, callback: (Result<MediaMetadata2>) -> Unit)

    fun getFullMediaMetadata(path: String, callback: (Result<MediaMetadata2>) -> Unit)

    fun createThumbnail(options: ThumbnailOptions, callback: (Result<ByteArray?>) -> Unit)

    /**
     * Unlike the others this call is synchronous, so its channel replies as soon as it returns.
     */
    fun getMediaPathById(videoId: String): String?

    companion object {
        val codec: MessageCodec<Any?> = VideoUtilsCodec

        /** A success replies listOf(value), a failure its error details. */
        private fun reply(reply: BasicMessageChannel.Reply<Any?>) = { result: Result<Any?> ->
            reply.reply(result.exceptionOrNull()?.let { describeThrowable(it) } ?: listOf(result.getOrNull()))
        }

        fun setUp(binaryMessenger: BinaryMessenger, api: VideoUtilsHost?) {
            // When api is null every channel gets a null handler, which removes it; otherwise each
            // message is cast to the argument list.
            fun channel(method: String, handler: (List<Any?>, BasicMessageChannel.Reply<Any?>) -> Unit) =
                BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.video_utils.VideoUtilsHost.$method", codec)
                    .setMessageHandler(api?.let { { message, reply -> handler(message as List<Any?>, reply) } })
            // A handler exists only when api is non-null, so api!! inside it does not throw.
            channel("getMediaMetadata") { args, reply -> api!!.getMediaMetadata(args[0] as String, reply(reply)) }
            channel("getFullMediaMetadata") { args, reply -> api!!.getFullMediaMetadata(args[0] as String, reply(reply)) }
            channel("createThumbnail") { args, reply -> api!!.createThumbnail(args[0] as ThumbnailOptions, reply(reply)) }
            // runCatching turns a thrown exception into a failure reply; a null path is replied as
            // listOf(null).
            channel("getMediaPathById") { args, reply ->
                reply(reply)(runCatching { api!!.getMediaPathById(args[0] as String) })
            }
        }
    }
}
