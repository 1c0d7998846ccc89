package unnamed

import android.media.MediaExtractor
import android.media.MediaFormat
import com.rennovel.audioToolbox.faad.FaadJni
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.nio.ByteBuffer

/**
 * Decodes an audio track to 16-bit PCM in the asked sample rate and channelCount (0: the track's), with SoundTouch's
 * pitch and tempo when asked (through AudioProcessor). AAC is decoded by FAAD; raw PCM is taken as
 * it is. trimStart/trimEnd (seconds, 0 = the whole track) bound the decoded range.
 */
class AudioMixer(var trimStart: Double, var trimEnd: Double, var timeShift: Double) {
    var pitch = 0.0
    var rate = 0.0
    var tempo = 0.0
    var channelCount = 0

    /** Presentation time of the first decoded sample, in microseconds. */
    var firstPtsUs = 0L

    private var faad: FaadJni? = null

    /** A render's bytes written and bytes to write, and the share last given to onProgress. */
    var elapsed = 0.0
    var duration = 0.0
    var lastReported = 0.0
    var onProgress: ((Double) -> Unit)? = null

    /**
     * Decodes each input in turn to PCM in sampleRate and channelCount and writes it to sink, telling onProgress
     * each further hundredth; false when an input does not decode.
     */
    fun render(bundles: List<AudioInfo>, sink: OutputSink, sampleRate: Int): Boolean {
        val pcm = bundles.map { File(PcmCache.getDir() + RandomNames.next()) }
        try {
            for ((info, file) in bundles.zip(pcm)) {
                if (!decodeToPcm(null, sampleRate, info.useTempo, info.path, file.path)) return false
            }
            duration = pcm.sumOf { it.length() }.toDouble()
            val chunk = ByteArray(1 shl 16)
            for (file in pcm) {
                file.inputStream().use { input ->
                    while (true) {
                        val n = input.read(chunk)
                        if (n < 0) break
                        if (Thread.interrupted()) throw InterruptedException()
                        sink.write(chunk, n)
                        elapsed += n
                        if (elapsed / duration - lastReported >= 0.01) {
                            lastReported = elapsed / duration
                            onProgress?.invoke(lastReported)
                        }
                    }
                }
            }
            return true
        } finally {
            pcm.forEach { it.delete() }
        }
    }

    /**
     * Decodes the extractor's selected track, or the first audio track of inputPath when no
     * extractor is given, to outputPath. False when there is no track or its format is not decoded.
     */
    fun decodeToPcm(
        extractor: MediaExtractor?,
        sampleRate: Int,
        useTempo: Boolean,
        inputPath: String?,
        outputPath: String
    ): Boolean {
        val source = extractor ?: MediaExtractor().apply {
            setDataSource(inputPath!!)
            for (i in 0 until trackCount) {
                if (getTrackFormat(i).getString(MediaFormat.KEY_MIME).orEmpty().startsWith("audio/")) {
                    selectTrack(i)
                    break
                }
            }
        }
        try {
        val track = source.sampleTrackIndex
        if (track < 0) return false
        val format = source.getTrackFormat(track)
        val mime = format.getString(MediaFormat.KEY_MIME).orEmpty()
        var inChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        val inRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val aac = mime.startsWith("audio/mp4a")
        if (!aac && mime != "audio/raw") return false
        if (trimStart > 0) source.seekTo((trimStart * 1e6).toLong(), MediaExtractor.SEEK_TO_CLOSEST_SYNC)

        val decoded = File("$outputPath.decoded")
        val sample = ByteBuffer.allocate(1 shl 20)
        val pcm = ByteArray(2048 * 8 * 2)
        var first = true
        decoded.sink().buffer().use { out ->
            while (true) {
                sample.clear()
                val size = source.readSampleData(sample, 0)
                if (size < 0) break
                val pts = source.sampleTime
                if (trimEnd > 0 && pts > trimEnd * 1e6) break
                val bytes = ByteArray(size)
                sample.position(0)
                sample.get(bytes)
                if (first) {
                    first = false
                    firstPtsUs = pts
                    if (aac) {
                        val faad = FaadJni().also { this.faad?.release(); faad = it }
                        val config = format.getByteBuffer("csd-0")?.let { ByteArray(it.remaining()).apply { it.duplicate().get(this) } }
                        inChannels = if (config != null) faad.init(config, config.size) else faad.init(bytes, size)
                        if (inChannels <= 0) return false
                    }
                }
                // A sample of an ADTS stream (no csd-0) may hold frames back to back (some extractors give the whole
                // stream as one): each frame is decoded on its own, so that its sound fits the PCM buffer.
                var offset = 0
                while (aac && offset < size) {
                    val adts = !format.containsKey("csd-0") && size - offset > 6 && bytes[offset] == 0xFF.toByte() &&
                        bytes[offset + 1].toInt() and 0xF0 == 0xF0
                    val length = if (!adts) size - offset else ((bytes[offset + 3].toInt() and 3 shl 11) or
                        (bytes[offset + 4].toInt() and 0xFF shl 3) or (bytes[offset + 5].toInt() and 0xFF shr 5)).coerceIn(7, size - offset)
                    val n = faad!!.decodeFrame(bytes.copyOfRange(offset, offset + length), length, pcm)
                    if (n > 0) out.write(pcm, 0, n)
                    offset += length
                }
                if (!aac) {
                    out.write(bytes)
                }
                source.advance()
            }
        }
        if (first) return false
        val converted = AudioProcessor().process(
            decoded.source().buffer(),
            File(outputPath).sink().buffer(),
            inChannels,
            inRate,
            if (channelCount > 0) channelCount else format.getInteger(MediaFormat.KEY_CHANNEL_COUNT),
            sampleRate,
            if (useTempo) tempo else 0.0,
            if (useTempo) pitch else 0.0,
            if (useTempo) rate else 0.0,
            true
        )
        decoded.delete()
        return converted
        } finally {
            if (extractor == null) source.release()
        }
    }

    fun release() {
        faad?.release()
        faad = null
    }
}
