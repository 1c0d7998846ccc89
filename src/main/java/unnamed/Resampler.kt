package unnamed

import com.rennovel.audioToolbox.speex.SpeexJni

/**
 * Sample-rate conversion of 16-bit little-endian PCM by the Speex resampler; keeps its state across
 * chunks of one stream.
 */
class Resampler(val inRate: Int, val outRate: Int, val channels: Int) {
    var speex: SpeexJni? = SpeexJni().apply { initResampler(inRate, outRate, 4, channels) }

    fun resample(data: ByteArray): ByteArray? {
        val speex = speex ?: return null
        val input = bytesToShorts(data)
        val output = ShortArray(((input.size.toLong() * outRate / inRate).toInt() / channels + 16) * channels)
        val count = speex.resample(input, input.size, output, output.size)
        return shortsToBytes(output, count)
    }
}
