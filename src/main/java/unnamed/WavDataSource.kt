/*
 * A Media3 DataSource that produces a silent WAV stream of the configured length from memory. open
 * writes a 44-byte header into the start of a 64 KiB zeroed buffer and returns the bytes remaining
 * after the requested position. read copies from that buffer while it lasts and then hands out
 * zeros. close rewinds position.
 */
package unnamed

import android.net.Uri
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import okio.Buffer
import com.rennovel.foundation.log.Log
import java.util.Arrays

/**
 * Serves a silent 16-bit PCM WAV stream: a header followed by zeroed samples.
 */
class WavDataSource(
    val sampleRate: Int,
    val channelCount: Int,
    val durationSeconds: Double
) : DataSource {

    private var uri: Uri? = null
    var position: Int = 0

    val buffer: ByteArray = ByteArray(65536)

    override fun getUri(): Uri? = uri

    override fun open(dataSpec: DataSpec): Long {
        this.uri = dataSpec.uri
        position = dataSpec.position.toInt()
        val samplesPerSecond = sampleRate * channelCount
        // Each 16-bit sample takes two bytes. For example, 44100 Hz with 2 channels for 1.5 s
        // gives 264600 data bytes, or 264644 including the header.
        val dataLength = samplesPerSecond * durationSeconds * 2
        val totalSize = dataLength.toLong() + 44
        val wav = Buffer()
        val dataSize = dataLength.toInt()
        try {
            wav.writeUtf8("RIFF")
            // The RIFF size counts everything after this field: the 36 header bytes that follow
            // plus the data.
            wav.writeIntLe(dataSize + 36)
            wav.writeUtf8("WAVE")
            wav.writeUtf8("fmt ")
            wav.writeIntLe(16)
            // Format tag 1 means PCM. The byte rate and block align below follow from 16 bits per
            // sample.
            wav.writeShortLe(1)
            wav.writeShortLe(channelCount)
            wav.writeIntLe(sampleRate)
            val byteRate = samplesPerSecond * 16 / 8
            wav.writeIntLe(byteRate)
            wav.writeShortLe(channelCount * 16 / 8)
            wav.writeShortLe(16)
            wav.writeUtf8("data")
            wav.writeIntLe(dataSize)
            val header = wav.readByteArray(wav.size)
            System.arraycopy(header, 0, buffer, 0, header.size)
        } catch (e: Exception) {
            Log.error(Log.Tag.Player, "Unable to create audio buffer $e")
        }
        // Returns the byte count left after dataSpec.position.
        return totalSize - dataSpec.position
    }

    override fun read(target: ByteArray, offset: Int, length: Int): Int {
        // Once a read would pass the end of the 64 KiB buffer, it fills target with zeros and
        // leaves position unchanged, so every later read is silence. Both branches report length
        // bytes.
        if (position + length > buffer.size) {
            Arrays.fill(target, offset, offset + length, 0.toByte())
            return length
        }
        System.arraycopy(buffer, position, target, offset, length)
        position += length
        return length
    }

    override fun addTransferListener(transferListener: TransferListener) = Unit

    override fun close() { position = 0 }
}
