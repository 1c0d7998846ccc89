/*
 * Writes one audio track to a file as a WAV container whose header can only be built once the data
 * size is known. start() empties the file and moves the write position past 44 bytes reserved for
 * the header. writeSampleData appends raw buffers from there. stop() uses the final offset to
 * derive the sizes, seeks back to 0, writes the header over the reserved bytes and closes.
 * addTrack must run before start and accepts a single track; its channel count and sample rate go
 * into the header.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaFormat
import android.system.Os
import android.system.OsConstants
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * blockAlign is written as the header's block align and also yields the byte rate and bits per
 * sample.
 */
class WavFileWriter(path: String, private val blockAlign: Int) : ContainerWriter {
    private val file = openTruncatedFile(path)

    private var started = false

    /**
     * -1 means no track has been added; addTrack sets it to 0, the only valid index.
     */
    private var trackIndex = -1

    private var channelCount = 0
    private var sampleRate = 0

    override fun getSampleData(trackIndex: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo)
    : ByteArray {
        unsupportedOutputBuffer(buffer, info)
    }

    override fun isRealtime(): Boolean {
        return false
    }

    override fun writeSampleData(trackIndex: Int, byteBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)
    {
        check(this.started) { "Container not started" }
        check(this.trackIndex >= 0) { "No track has been added" }
        check(this.trackIndex == trackIndex) { "Invalid track: $trackIndex" }
        // The bytes land at the current file offset, so successive writes append after the
        // reserved header area.
        Os.write(file.fd, byteBuffer)
    }

    override fun addTrack(mediaFormat: MediaFormat): Int {
        check(!this.started) { "Container already started" }
        check(this.trackIndex < 0) { "Track already added" }
        this.trackIndex = 0
        channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        return this.trackIndex
    }

    override fun release() {
        // stop() writes the header before closing; an unstarted writer just closes the file.
        if (started) stop() else file.close()
    }

    override fun start() {
        check(!started) { "Container already started" }
        Os.ftruncate(file.fd, 0)
        // Leave room for the 44-byte WAV header written on stop()
        Os.lseek(file.fd, 44, OsConstants.SEEK_SET)
        started = true
    }

    override fun stop() {
        check(started) { "Container not started" }
        started = false
        if (trackIndex >= 0) {
            // The offset after the last write equals the file size. For example, 1000 data bytes
            // give 1044, so riffLength is 1036 and dataLength is 1000.
            val sizeL = Os.lseek(file.fd, 0, OsConstants.SEEK_CUR)
            var riffLength = 0
            var dataLength = 0
            // Offsets at or above Int.MAX_VALUE leave both lengths at 0.
            if (sizeL < Int.MAX_VALUE) {
                riffLength = sizeL.toInt() - 8
                dataLength = sizeL.toInt() - 44
            }

            // Build the header now that the data size is known
            val buffer = ByteBuffer.allocate(44)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.put(riffTag)
            buffer.putInt(riffLength)
            buffer.put(waveTag)
            buffer.put(fmtTag)
            // These are the standard fmt chunk size (16) and the PCM format code (1).
            buffer.putInt(16)
            buffer.putShort(1)
            buffer.putShort(channelCount.toShort())
            buffer.putInt(sampleRate)
            // Byte rate is frames per second times bytes per frame, e.g. 44100 × 4 = 176400.
            buffer.putInt(sampleRate * blockAlign)
            buffer.putShort(blockAlign.toShort())
            // Bits per sample comes from bytes per channel, e.g. blockAlign 4 with 2 channels
            // gives 4 / 2 × 8 = 16.
            buffer.putShort((blockAlign / channelCount * 8).toShort())
            buffer.put(dataTag)
            buffer.putInt(dataLength)
            // Flipping resets the position to 0 and the limit to 44, so the write sends exactly
            // the header.
            buffer.flip()

            // Seeking to 0 makes the header overwrite the 44 bytes skipped in start().
            Os.lseek(file.fd, 0, OsConstants.SEEK_SET)
            Os.write(file.fd, buffer)
        }

        file.close()
    }

    companion object {
        val riffTag = byteArrayOf(0x52, 0x49, 0x46, 0x46)
        val waveTag = byteArrayOf(0x57, 0x41, 0x56, 0x45)
        val fmtTag = byteArrayOf(0x66, 0x6d, 0x74, 0x20)
        val dataTag = byteArrayOf(0x64, 0x61, 0x74, 0x61)
    }
}
