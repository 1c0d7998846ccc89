/*
 * Answers host-side requests for media metadata and video thumbnails by running each request on a
 * background IO coroutine and passing the outcome to the supplied callback as a Result. Attaching
 * to the engine registers this object as the handler on the binary messenger, and detaching
 * unregisters it and cancels work still in flight. Metadata is built from a metadata source and a
 * parsed metadata object opened together, combined with helper utilities and decoder capability
 * lists, with fixed defaults for frame rate and sample rate. Thumbnails take one frame from
 * MediaMetadataRetriever and then optionally resize it or centre-crop it.
 */
package unnamed

import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import androidx.core.graphics.scale
import com.rennovel.foundation.log.Log
import com.rennovel.export.bean.CodecCapability
import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.io.File

class VideoUtilsPlugin :
    FlutterPlugin,
    VideoUtilsHost {
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings, and Dispatchers.IO keeps
     * file and retriever work off the calling thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Host calls reach this object only after this registration.
        VideoUtilsHost.setUp(flutterPluginBinding.binaryMessenger, this)
    }

    override fun getMediaMetadata(
        path: String,
        callback: (Result<MediaMetadata2>) -> Unit,
    ) {
        // The callback runs on an IO thread, and runCatching turns any exception into
        // Result.failure; a job cancelled by detaching may never call it.
        scope.launch {
            callback(runCatching { readMediaMetadata(path) })
        }
    }

    override fun getFullMediaMetadata(
        path: String,
        callback: (Result<MediaMetadata2>) -> Unit,
    ) {
        // Runs the same reader as getMediaMetadata, so both requests return identical data.
        scope.launch {
            callback(runCatching { readMediaMetadata(path) })
        }
    }

    override fun createThumbnail(
        options: ThumbnailOptions,
        callback: (Result<ByteArray?>) -> Unit,
    ) {
        scope.launch {
            // A missing file, a failed extraction or a failed crop gives success(null) rather than
            // a failure.
            callback(runCatching { createThumbnail(options)?.toByteArray() })
        }
    }

    /**
     * The id is returned unchanged and is treated as the path itself.
     */
    override fun getMediaPathById(videoId: String): String? = videoId

    /**
     * Nested use closes both the metadata source and the parsed metadata when the block exits,
     * even when building the result throws.
     */
    private fun readMediaMetadata(path: String): MediaMetadata2 =
        createMetadataSource(path).use { metadataSource ->
            val retriever = metadataSource.retriever
            getMetadata(path).use { metadata ->
                val videoTrackCount = metadata.videoTrackCount
                val audioTrackCount = metadata.audioTrackCount
                val audioFormatProvider = AudioFormatProvider(FileSource(path))
                // For every decoder of this MIME type, its width, height, bitrate and frame-rate
                // ranges are stringified into CodecCapability and later serialized to JSON.
                val avcCodecs =
                    decoderCapabilities("video/avc").map { (name, capabilities) ->
                        CodecCapability(
                            name,
                            capabilities.videoCapabilities.supportedWidths.toString(),
                            capabilities.videoCapabilities.supportedHeights.toString(),
                            capabilities.videoCapabilities.bitrateRange.toString(),
                            capabilities.videoCapabilities.supportedFrameRates.toString(),
                        )
                    }
                val hevcCodecs =
                    decoderCapabilities("video/hevc").map { (name, capabilities) ->
                        CodecCapability(
                            name,
                            capabilities.videoCapabilities.supportedWidths.toString(),
                            capabilities.videoCapabilities.supportedHeights.toString(),
                            capabilities.videoCapabilities.bitrateRange.toString(),
                            capabilities.videoCapabilities.supportedFrameRates.toString(),
                        )
                    }
                // Frame rate falls back in order: a zero from getFrameRate counts as absent, then
                // the track's KEY_FRAME_RATE is used, then 30. For example, 0 from the source and
                // 24 in the format gives 24. Width, height and rotation are parsed with toInt, so
                // a non-numeric value throws and the request fails.
                val mediaMetadata =
                    MediaMetadata2(
                        duration =
                            AudioMediaUtils
                                .getDuration(
                                    FileSource(path)
                                ).inWholeMilliseconds,
                        mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE),
                        width =
                            retriever
                                .extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                                )?.toInt()
                                ?.toLong(),
                        height =
                            retriever
                                .extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                                )?.toInt()
                                ?.toLong(),
                        rotation =
                            retriever
                                .extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                                )?.toInt()
                                ?.toLong(),
                        fps =
                            (
                                metadataSource
                                    .getFrameRate()
                                    ?.takeIf { videoFrameRate -> videoFrameRate != 0 }
                                    ?: metadata.videoFormat?.let { videoFormat ->
                                        videoFormat.getIntOrNull(MediaFormat.KEY_FRAME_RATE)
                                    } ?: 30
                            ).toLong(),
                        videoCodec = metadata.getVideoFormatName(),
                        audioCodec = metadata.getFormatName(),
                        videoMimeType = metadata.videoFormat?.containsKey(MediaFormat.KEY_MIME)?.let { contains ->
                            if (contains) metadata.videoFormat?.getString(MediaFormat.KEY_MIME) else null
                        },
                        audioChannels = AudioMediaUtils.getChannelCount(metadata, audioFormatProvider)?.toLong(),
                        audioSampleRate =
                            (
                                AudioMediaUtils.getSampleRate(metadata, audioFormatProvider)?.takeIf { audioSampleRate -> audioSampleRate != 0 }
                                    ?: metadata.audioFormat?.let { audioFormat ->
                                        audioFormat.getIntOrNull(MediaFormat.KEY_SAMPLE_RATE)
                                    } ?: 44100
                            ).toLong(),
                        audioMimeType = metadata.audioFormat?.containsKey(MediaFormat.KEY_MIME)?.let { contains ->
                            if (contains) metadata.audioFormat?.getString(MediaFormat.KEY_MIME) else null
                        },
                        audioTracks = audioTrackCount.toLong(),
                        videoTracks = videoTrackCount.toLong(),
                        hasHdrVideo = if (metadata.videoFormat == null) false else isHdrVideo(path),
                        hasHdrAudio = metadata.videoFormat?.let { videoFormat -> isHdrFormat(videoFormat) } ?: false,
                        filePath = path,
                        fileSize = getLength(FileSource(path)),
                        startTimeMillis = metadata.startTime.inWholeMilliseconds,
                        avcCodecs = JsonHolder.toJson(List::class.java, avcCodecs),
                        hevcCodecs = JsonHolder.toJson(List::class.java, hevcCodecs),
                        videoTrackDurationMillis =
                            if (videoTrackCount > 0) {
                                // Divides the microsecond duration by 1000 to get milliseconds,
                                // using a fresh MediaExtractor. The value is null when the file
                                // has no track of this kind.
                                MediaUtils2.getTrackDurationUs(MediaExtractor(), FileSource(path), "video") / 1000
                            } else {
                                null
                            },
                        audioTrackDurationMillis =
                            if (audioTrackCount > 0) {
                                MediaUtils2.getTrackDurationUs(MediaExtractor(), FileSource(path), "audio") / 1000
                            } else {
                                null
                            },
                    )
                mediaMetadata
            }
        }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Unregisters first so that no new requests reach this instance.
        VideoUtilsHost.setUp(binding.binaryMessenger, null)
        // Only the children are cancelled, so the scope stays usable if the plugin is attached
        // again.
        scope.coroutineContext.cancelChildren()
    }

    companion object {
        val DEBUG_LOG_TAG = Log.Tag.Debug

        /**
         * Returns null when the file is missing, no frame is extracted or cropping fails. The
         * retriever is released on every path.
         */
        fun createThumbnail(options: ThumbnailOptions): Bitmap? {
            val metadataRetriever = MediaMetadataRetriever()
            var bitmap: Bitmap? = null
            // Without a time, the frame is taken near the start of the video.
            val timeUs = options.timeUs ?: 0L

            if (File(options.filePath).exists()) {
                try {
                    metadataRetriever.setDataSource(options.filePath)
                    // An IllegalArgumentException from the data source or frame lookup leaves
                    // bitmap null. Other exceptions propagate after the finally block releases the
                    // retriever.
                    bitmap = metadataRetriever.getFrameAtTime(timeUs)
                } catch (_: IllegalArgumentException) {
                } finally {
                    metadataRetriever.release()
                }
            } else {
                metadataRetriever.release()
            }
            return bitmap?.let { thumbnail ->
                val width = options.width
                val height = options.height
                // Without a requested size the frame is returned as extracted
                if (width == null && height == null) return thumbnail

                // A missing dimension is derived from the frame's aspect ratio
                val newWidth = width ?: (height!! / thumbnail.height.toDouble() * thumbnail.width).toLong()
                // For a 1920x1080 frame with width 320 and no height, the height becomes 320 /
                // 1920 * 1080 = 180.
                val newHeight = height ?: (width!! / thumbnail.width.toDouble() * thumbnail.height).toLong()

                if (options.cropToFit == true) {
                    runCatching {
                        // Taking the larger ratio makes the scaled frame cover the target in both
                        // dimensions. For 1920x1080 to 200x200 the ratios are about 0.104 and
                        // 0.185, so 0.185 is used and the frame scales to 355x200.
                        val scaleFactor: Float =
                            (newWidth.toInt() * 1.0f / thumbnail.width).coerceAtLeast(newHeight.toInt() * 1.0f / thumbnail.height)
                        val scaledBitmap =
                            thumbnail.scale(
                                width = (scaleFactor * thumbnail.width).toInt(),
                                height = (scaleFactor * thumbnail.height).toInt(),
                                filter = false,
                            )
                        // Continuing the 355x200 example, left = (355 - 200) / 2 = 77 and top = 0,
                        // which centres the crop. If rounding leaves the scaled frame smaller than
                        // the target, createBitmap throws and runCatching turns the result into
                        // null.
                        val left = (scaledBitmap.width - newWidth.toInt()).coerceAtLeast(0) / 2
                        val top = (scaledBitmap.height - newHeight.toInt()).coerceAtLeast(0) / 2
                        Bitmap.createBitmap(scaledBitmap, left, top, newWidth.toInt(), newHeight.toInt())
                    }.getOrNull()
                } else {
                    // When both dimensions are given, the frame is stretched to exactly that size
                    // without keeping its aspect ratio, and filtering is off.
                    thumbnail.scale(newWidth.toInt(), newHeight.toInt(), false)
                }
            }
        }
    }
}
