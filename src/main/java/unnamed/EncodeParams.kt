package unnamed

import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import android.util.Size
import com.rennovel.foundation.log.Log

/** One export quality that VideoInfoLoader offers: size, frame rate, bitrate, and whether an encoder takes it. */
data class EncodeParams(val size: Size, val fps: Int, val bitrateBps: Int, val codecAvailable: Boolean)

/** A picked video's size, rotation, bitrate, length, frame rate and mime type, each null when unknown. */
class VideoMetadata {
    var width: Int? = null
    var height: Int? = null
    var rotation: Int? = null
    var bitrate: Int? = null
    var durationMs: Long? = null
    var frameRate: Int? = null
    var mimeType: String? = null
}

/** Finds an encoder that takes the format, as it is or with its size aligned to what the encoder needs. */
class CodecFormatResolver(private val format: MediaFormat) {
    fun findSupportedFormat(): MediaFormat? {
        val mime = format.getString(MediaFormat.KEY_MIME) ?: return null
        val width = format.getInteger(MediaFormat.KEY_WIDTH)
        val height = format.getInteger(MediaFormat.KEY_HEIGHT)
        for (info in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {
            if (!info.isEncoder || info.supportedTypes.none { it.equals(mime, ignoreCase = true) }) continue
            val video = info.getCapabilitiesForType(mime).videoCapabilities ?: continue
            val alignedWidth = width / video.widthAlignment * video.widthAlignment
            val alignedHeight = height / video.heightAlignment * video.heightAlignment
            if (video.supportedWidths.contains(alignedWidth) && video.supportedHeights.contains(alignedHeight)) {
                return MediaFormat(format).apply {
                    setInteger(MediaFormat.KEY_WIDTH, alignedWidth)
                    setInteger(MediaFormat.KEY_HEIGHT, alignedHeight)
                }
            }
        }
        return null
    }
}

/** The standard export sizes, each with the bitrate that the coefficient (bits per pixel and frame) gives. */
object ResolutionPresets {
    private val sizes = listOf(Size(3840, 2160), Size(2560, 1440), Size(1920, 1080), Size(1280, 720), Size(960, 540), Size(640, 360))

    fun candidates(bitrateCoefficient: Float, fps: Int): List<EncodeParams> = sizes.map {
        EncodeParams(it, fps, (it.width * it.height * fps * bitrateCoefficient).toInt(), false)
    }
}

/** Orders export sizes from the most pixels down (kind 10). */
class StartTimeComparator(private val kind: Int) : Comparator<EncodeParams> {
    override fun compare(a: EncodeParams, b: EncodeParams): Int =
        (b.size.width * b.size.height).compareTo(a.size.width * a.size.height)
}

/** Notes that no preset size fit an encoder for the video (kind 12). */
class UriAction(private val uri: Uri, private val kind: Int) : () -> Unit {
    override fun invoke() {
        Log.warn(Log.Tag.Codec, "no preset export size fits an encoder for $uri")
    }
}
