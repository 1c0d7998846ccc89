/*
 * Sits in front of an audio sink and mixes extra audio into each PCM buffer before forwarding it.
 * configure records the sample rate and channel count and pushes them into both mixers.
 * handleBuffer copies the input into a reusable array and mixes both mixers' audio into it at the
 * byte offset for its presentation time. It can rescale the volume, then forwards the result
 * through a direct buffer. removeAudioInfo and updateAudioInfo edit tracks and the shared bgm
 * cache under the primary mixer's monitor.
 */
package unnamed

import androidx.media3.common.Format
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.ForwardingAudioSink
import com.rennovel.foundation.log.Log
import com.rennovel.foundation.log.Log.Tag
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays

class MixerAudioProcessor(sink: AudioSink) : ForwardingAudioSink(sink) {
    /**
     * Stays zero until configure runs, and handleBuffer's offset math depends on it.
     */
    var sampleRate = 0
    var channelCount = 1
    val primaryMixer = AudioMixer2()
    val secondaryMixer = AudioMixer2()
    val syncLock = Any()
    var outputBuffer = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder())
    var mixBuffer = ByteArray(0)

    val skipThresholdUs = Long.MAX_VALUE


    /**
     * Equals 10^12 microseconds and is removed from timestamps at or above it.
     */
    val offsetUs = 1000000 * 1000000L
    val volumeScale = 1.0

    override fun configure(inputFormat: Format, specifiedBufferSize: Int, channelMap: IntArray?) {
        sampleRate = inputFormat.sampleRate
        channelCount = inputFormat.channelCount
        primaryMixer.sampleRate = sampleRate
        MixAudioCache.onFormatChanged()
        secondaryMixer.sampleRate = sampleRate
        MixAudioCache.onFormatChanged()
        primaryMixer.channels = channelCount
        MixAudioCache.onFormatChanged()
        secondaryMixer.channels = channelCount
        MixAudioCache.onFormatChanged()
        Log.info(Tag.Player, "AudioMixerProcessor config ch: $channelCount sampleRate:${inputFormat.sampleRate}")
        super.configure(inputFormat, specifiedBufferSize, channelMap)
    }

    override fun handleBuffer(buffer: ByteBuffer, us: Long, flags: Int): Boolean {
        // Only this local copy is shifted; the wrapped sink still receives the original us.
        var presentationTimeUs = us
        if (presentationTimeUs != Long.MAX_VALUE) {
            val off = offsetUs
            if (presentationTimeUs >= off) presentationTimeUs -= off
        }

        val inBufOffset = buffer.position()
        val remaining = buffer.limit() - buffer.position()
        if (remaining > 0) {
            // Past skipThresholdUs the input is consumed and silence is sent instead.
            if (presentationTimeUs > skipThresholdUs) {
                val bytes = buffer.limit() - buffer.position()
                if (mixBuffer.size < bytes) mixBuffer = ByteArray(bytes)
                buffer.get(mixBuffer, 0, bytes)
                buffer.position(buffer.limit())
                Arrays.fill(mixBuffer, 0.toByte())
            } else {
                val bytes = buffer.limit() - buffer.position()
                // The offset assumes 2-byte samples. At 44100 Hz stereo, 2,000,000 us gives 88200
                // frames * 2 * 2 = 352800 bytes.
                val offset = ((presentationTimeUs / 1E6 * sampleRate + 0.5).toLong() * 2) * channelCount
                // mixBuffer only grows, so bytes past the current length may be left over from
                // earlier buffers; only the first bytes are used.
                if (mixBuffer.size < bytes) mixBuffer = ByteArray(bytes)
                buffer.get(mixBuffer, 0, bytes)
                try {
                    synchronized(syncLock) {
                        // only the observer's monitor is taken here; no work is done under it
                    }
                    val mixData = mixBuffer
                    primaryMixer.mixBgm(offset, bytes + offset, mixData, channelCount, sampleRate)
                    secondaryMixer.mixAudio(offset, bytes + offset, mixData)
                    val toRead = mixData
                    run {
                        val vol = volumeScale
                        if (vol != 1.0) {
                            val len = bytes / 2
                            var i = 0
                            while (i < len) {
                                // Samples are read as little-endian 16-bit values, then scaled and
                                // clamped, so 20000 at scale 2.0 becomes 32767.
                                val i16 = ((toRead[i * 2].toInt() and 0xFF) or (toRead[i * 2 + 1].toInt() shl 8)).toShort()
                                val value = (i16 * vol).toInt().coerceIn(-32768, 32767)
                                toRead[i * 2] = (value and 0xFF).toByte()
                                toRead[i * 2 + 1] = ((value shr 8) and 0xFF).toByte()
                                ++i
                            }
                        }
                    }
                } catch (e: IOException) {
                    // A failed mix is logged, and the buffer is still forwarded with whatever
                    // mixBuffer holds.
                    Log.error(Tag.Player, "mixAudioBuffer error:", e)
                }

                buffer.position(buffer.limit())
            }
            // The direct output buffer is reallocated only when it is too small; otherwise it is
            // cleared and refilled, then flipped for reading.
            if (outputBuffer.capacity() < remaining) {
                outputBuffer = ByteBuffer.allocateDirect(remaining).order(ByteOrder.nativeOrder())
            } else {
                outputBuffer.clear()
            }
            outputBuffer.put(mixBuffer, 0, remaining)
            outputBuffer.flip()
        }

        val ret = super.handleBuffer(outputBuffer, us, flags)
        return ret
    }


    fun removeAudioInfo(info: AudioInfo) {
        synchronized(primaryMixer) {
            primaryMixer.tracks.removeIf { it.clipId == info.clipId }
            MixAudioCache.bgmMixers.remove(MixAudioCache.keyOf(info))
        }
    }


    fun updateAudioInfo(info: AudioInfo) {
        synchronized(primaryMixer) {
            (MixAudioCache.bgmMixers[MixAudioCache.keyOf(info)] as WavAudioProcessingBgmMixer?)?.processor?.release()
            MixAudioCache.bgmMixers.remove(MixAudioCache.keyOf(info))
            val changed = primaryMixer.tracks.removeIf { it.clipId == info.clipId }
            // A track is re-added only if one with the same clipId was removed, so clips that were
            // not present are never inserted.
            if (changed) primaryMixer.tracks.add(info)
        }
    }
}
