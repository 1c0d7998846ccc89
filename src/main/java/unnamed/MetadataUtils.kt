/*
 * Reads track formats, codec names and HDR state of media files, and lists the device's decoders
 * for a mime type. MediaExtractorHolder opens an extractor on a path, reads every track format
 * once, and answers counts, first formats and codec names from that list; the caller closes it to
 * release the extractor. HDR checks take the color transfer either from a MediaFormat or from a
 * metadata retriever, and both go through one transfer test.
 */
package unnamed

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import java.io.Closeable
import kotlin.time.Duration
import kotlin.time.Duration.Companion.microseconds

/** A media file's tracks as an extractor sees them: counts and the first video and audio formats. */
class MediaExtractorHolder(path: String) : Closeable {
    private val extractor = MediaExtractor().apply { setDataSource(path) }
    /**
     * Formats are read once here, so later members never query the tracks again.
     */
    private val formats = (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }

    val videoFormat: MediaFormat? = formats.firstOrNull { MediaUtils2.getMimeType(it).startsWith("video/") }
    val audioFormat: MediaFormat? = formats.firstOrNull { MediaUtils2.getMimeType(it).startsWith("audio/") }
    val videoTrackCount = formats.count { MediaUtils2.getMimeType(it).startsWith("video/") }
    val audioTrackCount = formats.count { MediaUtils2.getMimeType(it).startsWith("audio/") }

    /** The time of the first sample over all tracks. */
    val startTime: Duration
        get() = formats.indices.minOfOrNull { track ->
            extractor.selectTrack(track)
            // Each track is selected only while its time is read. A negative minimum, such as -1
            // from sampleTime when no sample is available, becomes zero, and no tracks give
            // Duration.ZERO.
            extractor.sampleTime.also { extractor.unselectTrack(track) }
        }?.coerceAtLeast(0)?.microseconds ?: Duration.ZERO

    override fun close() = extractor.release()
}

fun getMetadata(path: String) = MediaExtractorHolder(path)

/**
 * getInteger throws for a missing key, so the key is checked first.
 */
fun MediaFormat.getIntOrNull(key: String): Int? = if (containsKey(key)) getInteger(key) else null

/** The codec part of a mime type, "video/avc" gives "avc". */
private fun MediaFormat?.formatName(): String? = this?.getString(MediaFormat.KEY_MIME)?.substringAfter('/')

fun MediaExtractorHolder.getVideoFormatName(): String? = videoFormat.formatName()

fun MediaExtractorHolder.getFormatName(): String? = audioFormat.formatName()

/** The decoders of this device for a mime type, by name. */
fun decoderCapabilities(mime: String): List<Pair<String, MediaCodecInfo.CodecCapabilities>> =
    MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        .filter { !it.isEncoder && it.supportedTypes.any { type -> type.equals(mime, ignoreCase = true) } }
        .map { it.name to it.getCapabilitiesForType(mime) }

private fun isHdrTransfer(transfer: Int?) =
    transfer == MediaFormat.COLOR_TRANSFER_ST2084 || transfer == MediaFormat.COLOR_TRANSFER_HLG

fun isHdrFormat(format: MediaFormat): Boolean = isHdrTransfer(format.getIntOrNull(MediaFormat.KEY_COLOR_TRANSFER))

/**
 * A missing or non-numeric transfer value gives false, and use releases the retriever.
 */
fun isHdrVideo(path: String): Boolean = createMetadataSource(path).use {
    isHdrTransfer(it.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COLOR_TRANSFER)?.toIntOrNull())
}
