/*
 * Wraps a raw 16-bit PCM file in a WAV container. It builds the same 44-byte canonical header as
 * WavHeaders.header, using config's channel count and sample rate, then streams the source bytes
 * unchanged after it.
 */
package unnamed

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

object WavWriter {

    /** Writes source, raw 16-bit PCM in config's rate and channels, as a WAV file at target. */
    fun saveAsWav(source: File, target: File, config: StateHolder): File {
        // The whole source is the data chunk, so its length sets both size fields. A 1000-byte
        // source gives a RIFF size of 1036.
        val dataLength = source.length().toInt()
        // Each frame holds one 2-byte sample per channel, so stereo gives a blockAlign of 4.
        val blockAlign = config.channelCount * 2
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataLength).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(config.channelCount.toShort())
            .putInt(config.sampleRate).putInt(config.sampleRate * blockAlign).putShort(blockAlign.toShort()).putShort(16)
            .put("data".toByteArray()).putInt(dataLength)
        // Any existing target is overwritten. The header goes first, then the source is copied in
        // its stream's own chunks.
        target.outputStream().use { out ->
            out.write(header.array())
            source.inputStream().use { it.copyTo(out) }
        }
        return target
    }
}
