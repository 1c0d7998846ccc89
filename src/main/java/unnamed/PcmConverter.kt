package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.min

/**
 * Channel conversion of 16-bit little-endian PCM.
 */
object PcmConverter {
    /**
     * Each stereo frame of the first size bytes becomes the mean of its two samples.
     */
    @JvmStatic
    fun stereoToMonoWithPcm16(size: Int, data: ByteArray): ByteArray {
        val out = ByteArray(size / 4 * 2)
        for (i in 0 until size / 4) {
            val left = (data[i * 4 + 1].toInt() shl 8) or (data[i * 4].toInt() and 0xff)
            val right = (data[i * 4 + 3].toInt() shl 8) or (data[i * 4 + 2].toInt() and 0xff)
            val mono = (left + right) / 2
            out[i * 2] = mono.toByte()
            out[i * 2 + 1] = (mono shr 8).toByte()
        }
        return out
    }

    /**
     * Each sample of the first size bytes is written to both channels.
     */
    @JvmStatic
    fun monoToStereoWithPcm16(size: Int, data: ByteArray): ByteArray {
        val out = ByteArray(size / 2 * 4)
        for (i in 0 until size / 2) {
            out[i * 4] = data[i * 2]
            out[i * 4 + 1] = data[i * 2 + 1]
            out[i * 4 + 2] = data[i * 2]
            out[i * 4 + 3] = data[i * 2 + 1]
        }
        return out
    }
}

public fun bytesToShorts(bytes: ByteArray): ShortArray {
    // Rounds up, so 5 bytes give 3 shorts. Only whole pairs are read, so the last short stays 0.
    // Bytes 0x34, 0x12 read as 0x1234.
    val shorts = ShortArray((bytes.size % 2 + bytes.size) / 2)
    ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts, 0, bytes.size / 2)
    return shorts
}

public fun shortsToBytes(shorts: ShortArray, count: Int): ByteArray {
    // count is capped at the array size; count 10 with 4 shorts gives 8 bytes.
    val size = min(count, shorts.size)
    val bytes = ByteArray(size * 2)
    ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shorts, 0, size)
    return bytes
}
