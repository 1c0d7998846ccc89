/*
 * Collects the bytes of one sample in a growable array, then hands the finished sample to a codec
 * input slot of the owner's current session. readInput and appendData both write at offset size,
 * and sendSample consumes the array and resets size to zero. So all appends for a sample must
 * happen before its sendSample call.
 */
package unnamed

import java.io.IOException

// 这个类的目的是将 TrackOutput 的数据写入 MediaCodec 的输入队列。
class BufferedTrackOutput(
    val owner: MediaRequestHub
) : TrackOutput {

    var size: Int = 0
    var buffer: ByteArray = ByteArray(4096)

    // 不支持跳过
    override fun skipInput(input: ExtractorInput, length: Int, allowEndOfInput: Boolean): Int = 0

    override fun setFormat(format: MediaFormatHolder) {

    }

    @Throws(IOException::class)
    override fun readInput(input: ExtractorInput, length: Int, allowEndOfInput: Boolean): Int {
        // The array grows to exactly size + length rather than doubling. For example, with size
        // 4000 and length 200 it becomes 4200 bytes, so a sample of similar size reuses it without
        // another copy.
        if (buffer.size < size + length) {
            val newBuffer = ByteArray(size + length)
            System.arraycopy(buffer, 0, newBuffer, 0, size)
            this.buffer = newBuffer
        }

        // The read may return fewer than length bytes, and size advances only by what was actually
        // read.
        val bytesRead = input.read(buffer, size, length)
        size += bytesRead
        return bytesRead
    }

    override fun appendData(length: Int, data: ParsableBytes) {
        if (buffer.size < size + length) {
            val newBuffer = ByteArray(size + length)
            System.arraycopy(buffer, 0, newBuffer, 0, size)
            this.buffer = newBuffer
        }
        System.arraycopy(data.data, data.position, buffer, size, length)
        size += length
    }

    override fun appendMetadata(length: Int, data: ParsableBytes) {
    }

    override fun sendSample(
        timeUs: Long,
        flags: Int,
        length: Int,
        offset: Int,
        cryptoData: CryptoInfo?
    ) {
        // With no pending requests, the sample is dropped, but size is still reset below.
        owner.requests?.let { holder ->
            val buffer = buffer
            val session = holder.first
            val codec = session.codec
            val targetSlot = codec.dequeueSlot()
            if (!session.closed) {
                targetSlot.buffer?.also {
                    it.put(buffer, offset, length)
                    val slot = codec.queueBuffer(length, targetSlot.index, timeUs, flags)
                    val presentationTime = slot.timeUs
                    // Only non-negative presentation times are queued for the session.
                    if (presentationTime >= 0) {
                        session.timestamps.offer(presentationTime)
                    }
                    // The session is drained only when the codec reports a valid slot index.
                    if (slot.index >= 0) {
                        session.drain(false)
                    }
                } ?: run {
                    codec.releaseSlot(targetSlot.index)
                }
            }
        }
        // Resetting size here lets the next sample overwrite the array from offset zero.
        size = 0
    }
}
