// Stand-in for media3's AudioSink (androidx.media3:media3-exoplayer): where the audio renderer hands decoded PCM.
package androidx.media3.exoplayer.audio

import androidx.media3.common.Format
import java.nio.ByteBuffer

interface AudioSink {
    fun configure(inputFormat: Format, specifiedBufferSize: Int, outputChannels: IntArray?)

    /** Takes the buffer's remaining bytes (presentation time in microseconds); true when all were taken. */
    fun handleBuffer(buffer: ByteBuffer, presentationTimeUs: Long, encodedAccessUnitCount: Int): Boolean

    fun play()

    fun pause()

    /** Drops what was queued, e.g. on a seek. */
    fun flush()

    fun reset()
}
