// Stand-in for media3's DefaultAudioSink (androidx.media3:media3-exoplayer): writes 16-bit PCM to an android.media.AudioTrack.
package androidx.media3.exoplayer.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import androidx.media3.common.Format
import androidx.media3.common.audio.AudioProcessor
import java.nio.ByteBuffer

class DefaultAudioSink private constructor(builder: Builder) : AudioSink {
    private var audioTrack: AudioTrack? = null
    private var playing = false

    override fun configure(inputFormat: Format, specifiedBufferSize: Int, outputChannels: IntArray?) {
        reset()
        // Every channel count but one gets a stereo mask and every encoding is written as 16-bit
        // PCM; outputChannels is ignored.
        val channelMask = if (inputFormat.channelCount == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
        val format = AudioFormat.Builder()
            .setSampleRate(inputFormat.sampleRate)
            .setChannelMask(channelMask)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .build()
        val bufferSize = AudioTrack.getMinBufferSize(inputFormat.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT)
        audioTrack = AudioTrack.Builder()
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
            .setAudioFormat(format)
            .setBufferSizeInBytes(maxOf(bufferSize, specifiedBufferSize))
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
        if (playing) audioTrack?.play()
    }

    /**
     * presentationTimeUs is ignored here; media3's sink checks it for discontinuities.
     */
    override fun handleBuffer(buffer: ByteBuffer, presentationTimeUs: Long, encodedAccessUnitCount: Int): Boolean {
        val track = audioTrack ?: return false
        val size = buffer.remaining()
        val written = track.write(buffer, size, AudioTrack.WRITE_NON_BLOCKING)
        return written >= size
    }

    override fun play() {
        playing = true
        audioTrack?.play()
    }

    override fun pause() {
        playing = false
        audioTrack?.pause()
    }

    override fun flush() {
        audioTrack?.flush()
    }

    override fun reset() {
        audioTrack?.release()
        audioTrack = null
    }

    /** The chain of processors that runs before output; none are applied to 16-bit PCM here. */
    class DefaultAudioProcessorChain(vararg val audioProcessors: AudioProcessor)

    /**
     * The capabilities and processor chain set here are stored and never read.
     */
    class Builder {
        internal var audioCapabilities: AudioCapabilities? = null
        internal var audioProcessorChain: DefaultAudioProcessorChain? = null

        fun setAudioCapabilities(audioCapabilities: AudioCapabilities) = apply { this.audioCapabilities = audioCapabilities }

        fun setAudioProcessorChain(audioProcessorChain: DefaultAudioProcessorChain) = apply { this.audioProcessorChain = audioProcessorChain }

        fun build() = DefaultAudioSink(this)
    }
}
