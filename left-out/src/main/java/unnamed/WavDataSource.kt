package unnamed

import android.net.Uri
import com.rennovel.foundation.log.Log
import java.util.Arrays

/**
 * Serves a silent 16-bit PCM WAV stream: a header followed by zeroed samples.
 */
class WavDataSource(
    val sampleRate: Int,
    val channelCount: Int,
    val durationSeconds: Double
) : sq1 {

    var uri: Uri? = null
    var position: Int = 0

    /**
     * Holds the 44-byte header followed by zeros; reads are served from this 64 KiB only.
     */
    val buffer: ByteArray = ByteArray(65536)

    override fun m(): Uri? = uri

    override fun n(dataSpec: yq1): Long {
        this.uri = dataSpec.a
        val samplesPerSecond = sampleRate * channelCount
        // Two bytes per 16-bit sample: 44100 Hz stereo for 1.5 s gives 264600 bytes.
        val dataLength = samplesPerSecond * durationSeconds * 2
        // The 44-byte header precedes the samples.
        val totalSize = dataLength.toLong() + 44
        val wav = zn0()
        val dataSize = dataLength.toInt()
        try {
            wav.e0("RIFF")
            // The RIFF size counts everything after this field: 36 header bytes plus the data.
            wav.U(dataSize + 36)
            wav.e0("WAVE")
            wav.e0("fmt ")
            wav.U(16)
            wav.W(1)
            wav.W(channelCount)
            wav.U(sampleRate)
            val byteRate = samplesPerSecond * 16 / 8
            wav.U(byteRate)
            wav.W(channelCount * 16 / 8)
            wav.W(16)
            wav.e0("data")
            wav.U(dataSize)
            val header = wav.l(wav.d)
            System.arraycopy(header, 0, buffer, 0, header.size)
        } catch (e: Exception) {
            Logger3.c(Log.Tag.Player, "Unable to create audio buffer $e")
        }
        return totalSize
    }

    override fun read(target: ByteArray, offset: Int, length: Int): Int {
        // A read that would pass the buffer end yields zeros, and position stops advancing.
        if (position + length > buffer.size) {
            Arrays.fill(target, 0.toByte())
            return length
        }
        System.arraycopy(buffer, position, target, offset, length)
        position += length
        return length
    }

    override fun o(transferListener: ug8) = Unit

    /**
     * Rewinds so the next open serves the header again.
     */
    override fun close() { position = 0 }
}
