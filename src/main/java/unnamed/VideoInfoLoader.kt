/*
 * Derives two sets of video encode parameters for a content URI and publishes them together to
 * result. A bits-per-pixel-per-frame coefficient is first estimated from file size, duration,
 * frame rate and dimensions, with 0.25 used when any input is missing. The default strategy keeps
 * the source size and frame rate, while the high strategy tries resolution presets and otherwise
 * falls back to a 1280 long side. Each strategy asks CodecFormatResolver about an AVC Main profile
 * format and records codecAvailable from its answer.
 */
package unnamed

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.util.Size
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class VideoInfoLoader(
    private val context: Context,
    private val uri: Uri,
    private val result: MutableState<Pair<EncodeParams?, EncodeParams?>?>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A descriptor that cannot be opened leaves fileSize null and the coefficient at 0.25; an
        // unknown length of -1 yields a negative coefficient that coerceIn lifts to 0.2.
        val fileSize = context.contentResolver.openAssetFileDescriptor(uri, "r")?.use {
            it.length
        }

        val bitrateCoefficient = if (fileSize == null) {
            0.25f
        } else {
            val logTag = MediaUtils2.logTag

            // Any exception from the retriever, the player or the extractor makes the metadata
            // null, which gives 0.25.
            val videoMetadata = runCatching {
                MediaMetadataRetriever().use { retriever ->
                    retriever.setDataSource(context, uri)
                    MediaUtils2.getVideoMetadata(retriever)?.apply {
                        // Duration comes from a prepared MediaPlayer, only when the retriever
                        // reports metadata key 9; the player is released even if prepare throws.
                        durationMs = if (retriever.extractMetadata(9) != null) {
                            MediaPlayer().run {
                                try {
                                    setDataSource(context, uri)
                                    prepare()
                                    duration.toLong()
                                } finally {
                                    release()
                                }
                            }
                        } else {
                            null
                        }
                        // Frame count divided by the duration in seconds
                        var frameRateValue = retriever.extractMetadata(32)?.toIntOrNull()
                        if (durationMs != null && frameRateValue != null) {
                            // e.g. 300 over 10,000 ms gives 30; toInt truncates, so 299 would give
                            // 29.
                            frameRateValue = (frameRateValue.toFloat() / (durationMs!! * 1.0f / 1000)).toInt()
                        }
                        frameRate = frameRateValue
                        mimeType = MediaExtractor().run {
                            try {
                                setDataSource(context, uri, emptyMap())
                                MediaUtils2.findVideoTrack(this)?.getString("mime")
                            } finally {
                                release()
                            }
                        }
                    }
                }
            }.getOrNull()

            videoMetadata?.let { metadata ->
                val durationMs = metadata.durationMs
                val frameRate = metadata.frameRate
                val width = metadata.width
                val height = metadata.height
                if (durationMs != null && durationMs > 0 && frameRate != null && width != null && height != null) {
                    // 8 * fileSize / durationMs is whole bits per millisecond in Long division,
                    // scaled to seconds afterwards. e.g. 10,000,000 bytes over 10,000 ms at
                    // 1280×720 and 30 fps gives 8,000,000 b/s and about 0.289, then 0.362 for AVC
                    // or 0.452 for any other known codec.
                    var coefficient = 8 * fileSize / durationMs * 1000.0f / width / height / frameRate
                    if (metadata.mimeType != null && metadata.mimeType != MediaFormat.MIMETYPE_VIDEO_AVC) {
                        coefficient *= 1.25f
                    }
                    coefficient *= 1.25f
                    coefficient.coerceIn(0.2f, 0.5f)
                } else 0.25f
            } ?: 0.25f
        }

        val videoFormat = MediaUtils3.findVideoTrackFormat(context, uri)
        val defaultStrategy = videoFormat?.let { format ->
            val fps = MediaUtils2.getIntOrDefault(format, MediaFormat.KEY_FRAME_RATE, 30)
            var width = MediaUtils2.getIntOrDefault(format, MediaFormat.KEY_WIDTH, 0)
            var height = MediaUtils2.getIntOrDefault(format, MediaFormat.KEY_HEIGHT, 0)
            
            // A missing width or height makes defaultStrategy null, just as a missing video track
            // does.
            if (width == 0 || height == 0) {
                return@let null
            }
            
            // Rotations of 90, -90 or 270 swap width and height so sizes follow the displayed
            // orientation; 180 keeps them.
            if (arrayOf(-90, 90, 270).any { 
                MediaUtils2.getIntOrDefault(format, MediaFormat.KEY_ROTATION, 0) == it 
            }) {
                val temp = width
                width = height
                height = temp
            }

            // e.g. 1920×1080 at 0.25 and 30 fps gives 15,552,000 b/s, which is then capped at
            // maxVideoBitrate.
            val bitrate = (width * bitrateCoefficient * height * fps).toInt()
                .coerceAtMost(MediaUtils3.maxVideoBitrate())
            val mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
                .apply {
                    setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                    setInteger(MediaFormat.KEY_FRAME_RATE, fps)
                    setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileMain)
                    setInteger("level", MediaCodecInfo.CodecProfileLevel.AVCLevel51)
                }

            // A supported format supplies the output size; otherwise the source size is kept with
            // codecAvailable false.
            CodecFormatResolver(mediaFormat).findSupportedFormat()?.let { codec ->
                EncodeParams(
                    size = MediaUtils2.getVideoSize(codec),
                    fps = fps,
                    bitrateBps = bitrate,
                    codecAvailable = true
                )
            } ?: EncodeParams(
                size = Size(width, height),
                fps = fps,
                bitrateBps = bitrate,
                codecAvailable = false
            )
        }

        val highStrategy = MediaUtils3.findVideoTrackFormat(context, uri)?.let { format ->
            val retriever = UriAction(uri, 12)
            // The frame rate has 25 as its default and is capped at 30.
            val fps = 30.coerceAtMost(
                MediaUtils2.getIntOrDefault(format, MediaFormat.KEY_FRAME_RATE, 25)
            )
            var width = MediaUtils2.getIntOrDefault(format, MediaFormat.KEY_WIDTH, 0)
            var height = MediaUtils2.getIntOrDefault(format, MediaFormat.KEY_HEIGHT, 0)

            if (width == 0 || height == 0) {
                return@let null
            }

            if (arrayOf(-90, 90, 270).any { 
                MediaUtils2.getIntOrDefault(format, MediaFormat.KEY_ROTATION, 0) == it 
            }) {
                val temp = width
                width = height
                height = temp
            }

            // Presets wider than 1920 are dropped, and the sorted order decides which preset wins,
            // since the first one that resolves is used.
            val sizes = ResolutionPresets.candidates(bitrateCoefficient, fps)
                .filter { it.size.width <= 1920 }
                .sortedWith(StartTimeComparator(10))

            val finalParams = sizes.firstNotNullOfOrNull { size ->
                val widthScale = size.size.width.toFloat() / maxOf(width, height)
                val heightScale = size.size.height.toFloat() / minOf(width, height)
                val scale = minOf(widthScale, heightScale)
                
                val targetWidth = width * scale / 8f
                val targetHeight = height * scale / 8f
                val widthValue = targetWidth.toInt() * 8
                val heightValue = targetHeight.toInt() * 8
                val pixels = widthValue * heightValue
                
                // e.g. 720×1280 at 30 fps and 0.25 gives 6,912,000 b/s before the cap.
                var bitrate = (pixels * fps * bitrateCoefficient).toInt()
                bitrate = bitrate.coerceAtMost(MediaUtils3.maxVideoBitrate())

                val mediaFormat = MediaFormat.createVideoFormat(
                    MediaFormat.MIMETYPE_VIDEO_AVC,
                    widthValue,
                    heightValue
                ).apply {
                    setInteger(MediaFormat.KEY_FRAME_RATE, fps)
                    setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                    setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileMain)
                    setInteger("level", MediaCodecInfo.CodecProfileLevel.AVCLevel51)
                }

                // A null here moves the search on to the next preset.
                CodecFormatResolver(mediaFormat).findSupportedFormat()?.let { codec ->
                    EncodeParams(
                        size = MediaUtils2.getVideoSize(codec),
                        fps = fps,
                        bitrateBps = bitrate,
                        codecAvailable = true
                    )
                }
            }

            // When no preset resolves, the long side is scaled to 1280 at 25 fps and 0.22, with codecAvailable
            // false as no encoder took it. e.g. 1920×1080 becomes 1280×720 at 5,068,800 b/s.
            finalParams ?: run {
                retriever.invoke()

                val maxDim = maxOf(width, height).toDouble()
                val minDim = minOf(width, height).toDouble()
                val scale = 1280 / maxDim.coerceAtLeast(minDim)
                
                // Smaller sources are scaled up: 1000×600 gets scale 1.28 and becomes 1280×768.
                val scaledWidth = (width * scale / 8).toInt() * 8
                val scaledHeight = (height * scale / 8).toInt() * 8
                val targetFps = 25
                val bitrate = (scaledWidth * scaledHeight * targetFps * 0.22).toInt()

                EncodeParams(
                    size = Size(scaledWidth, scaledHeight),
                    fps = targetFps,
                    bitrateBps = bitrate,
                    codecAvailable = false
                )
            }
        }

        // Either half of the pair is null when the source has no video track or no usable
        // dimensions.
        result.value = Pair(defaultStrategy, highStrategy)
    }
}
