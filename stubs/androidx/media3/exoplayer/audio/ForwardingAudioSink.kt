// Stand-in for media3's ForwardingAudioSink (androidx.media3:media3-exoplayer): an AudioSink that hands every call on to another.
package androidx.media3.exoplayer.audio

import androidx.media3.common.Format
import java.nio.ByteBuffer

open class ForwardingAudioSink(private val sink: AudioSink) : AudioSink {
    override fun configure(inputFormat: Format, specifiedBufferSize: Int, outputChannels: IntArray?) =
        sink.configure(inputFormat, specifiedBufferSize, outputChannels)

    override fun handleBuffer(buffer: ByteBuffer, presentationTimeUs: Long, encodedAccessUnitCount: Int): Boolean =
        sink.handleBuffer(buffer, presentationTimeUs, encodedAccessUnitCount)

    override fun play() = sink.play()

    override fun pause() = sink.pause()

    override fun flush() = sink.flush()

    override fun reset() = sink.reset()
}
