package unnamed

import com.rennovel.audioToolbox.soundtouch.SoundTouchJni
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import okio.BufferedSink
import okio.BufferedSource

open class AudioProcessor {
    var useTempo: Boolean = false
    var tempo: Double = 0.0
    var pitch: Double = 0.0
    var inChannels: Int = 1
    var inRate: Int = 44100
    var outChannels: Int = 1
    var outRate: Int = 44100
    var soundTouch: SoundTouchJni? = null
    var resampler: Resampler? = null
    var output: BufferedSink? = null
    var sampleRatio: Double = 1.0
    val buffer = ShortArray(128 * 1024)
    /**
     * Processes an audio stream with optional time-stretching (tempo), pitch-shifting,
     * and sample rate conversion.
     *
     * @param audioStream The raw audio input stream
     * @param fileStream The output stream to write to
     * @param channels The number of input channels (1=mono, 2=stereo)
     * @param sampleRate The input sample rate of the audio
     * @param targetChannels The number of output channels
     * @param targetSampleRate The output sample rate
     * @param tempo The time-stretch factor (1.0=original speed)
     * @param pitch A value representing semitone adjustments (0=original pitch)
     * @param toneChange Tone change factor; only checked for being non-zero
     * @param finish Whether to flush, close the output and release resources at the end
     * @return true if processing was successful, false otherwise
     */
    @Synchronized
    fun process(
        audioStream: BufferedSource,
        fileStream: BufferedSink,
        channels: Int,
        sampleRate: Int,
        targetChannels: Int,
        targetSampleRate: Int,
        tempo: Double,
        pitch: Double,
        toneChange: Double,
        finish: Boolean
    ): Boolean {
        var success = false
        // Any non-zero tempo, pitch or toneChange routes samples through SoundTouch. toneChange is
        // not used beyond this check.
        this.useTempo = tempo != 0.0 || pitch != 0.0 || toneChange != 0.0

        this.tempo = tempo
        this.pitch = pitch

        this.inChannels = channels
        this.inRate = sampleRate
        this.outChannels = targetChannels
        this.outRate = targetSampleRate
        this.output = fileStream
        updateConfig()

        try {
            while (!audioStream.exhausted()) {
                val remaining = audioStream.buffer.size
                // Each chunk is at most 4096 bytes and never larger than what the source reports
                // as remaining.
                val buffer1 = ByteArray(minOf(4096, remaining.toInt()))
                val read = audioStream.read(buffer1)
                if (useTempo) {
                    // Bytes become 16-bit samples: read=4096 gives 2048 samples.
                    val sampleCount = read / 2
                    val samples = ShortArray(sampleCount)
                    // Input is read as little-endian 16-bit PCM.
                    ByteBuffer.wrap(buffer1, 0, read)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .asShortBuffer()
                        .get(samples)

                    // With no SoundTouch instance, zero processed samples are written for this
                    // chunk.
                    val processedSamples = soundTouch?.processing(samples, buffer) ?: 0
                    val processedBytes = shortsToBytes(buffer, processedSamples)
                    writeOutput(processedBytes, processedBytes.size)
                } else {
                    writeOutput(buffer1, read)
                }
            }

            if (finish) {
                flushOutput()
            }
            // The source is closed and the sink flushed on every successful pass, but the sink is
            // closed only when finish is set.
            audioStream.close()
            fileStream.flush()
            if (finish) {
                fileStream.close()
            }
            success = true
        } catch (e: IOException) {
        }
        // When finish is set, release runs even after an IOException; success then stays false.
        if (finish) {
            release()
        }
        return success
    }

    /**
     * Processes a raw audio data stream with optional sample rate and channel conversion.
     * Unlike process(), this method does not use SoundTouch for time-stretching or pitch-shifting.
     *
     * @param stream The raw audio input stream
     * @param outputStream The output stream to write to
     * @param targetChannels The number of output channels
     * @param targetSampleRate The output sample rate
     * @param bufferSize Size of buffer for each processing chunk
     * @return true if processing was successful, false otherwise
     */
    @Synchronized
    fun processStream(
        stream: BufferedSource,
        outputStream: BufferedSink,
        targetChannels: Int,
        targetSampleRate: Int,
        bufferSize: Int
    ): Boolean {
        // Raw input is always taken as mono at 44100 Hz, whatever the stream holds.
        this.inChannels = 1
        this.inRate = 44100
        this.outChannels = targetChannels
        this.outRate = targetSampleRate
        this.output = outputStream
        updateConfig()

        try {
            val buffer = ByteArray(bufferSize)
            while (!stream.exhausted()) {
                val read = stream.read(buffer, 0, bufferSize)
                // A zero or negative read ends the loop even if isFinished is still false.
                if (read > 0) {
                    writeOutput(buffer, read)
                } else {
                    break
                }
            }
            stream.close()
            outputStream.flush()
            return true
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * Updates audio processing configuration when parameters change
     */
    fun updateConfig() {
        if (useTempo) {
            if (soundTouch == null) {
                // Created once, with the rate and channel count current at that time; later
                // changes to inRate or inChannels do not recreate it.
                soundTouch = SoundTouchJni(0.0, 0.0, 0.0, inRate, inChannels)
            }

            // Converts the tempo factor to a percent change: 1.25 gives 25 and 0.5 gives -50.
            soundTouch?.setTempoChange((tempo - 1) * 100)
            soundTouch?.setPitchSemiTones(pitch)
        }

        if (inRate != outRate) {
            // Rebuilt on every call while the input and output rates differ.
            resampler?.speex?.releaseResampler()
            resampler = Resampler(inRate, outRate, inChannels)
            var numSamples = inRate * 400 / 1000 * 4
            val outBuffer = ByteArray(numSamples)
        }

        // Stays 1.0 whenever SoundTouch is not in use.
        sampleRatio = if (useTempo) soundTouch?.getSampleRatio() ?: 1.0 else 1.0
    }

    /**
     * Flushes remaining audio from the SoundTouch buffer to the output
     */
    @Synchronized
    fun flushOutput() {
        soundTouch?.flush()
        // Keeps reading while a read fills the whole buffer, draining SoundTouch one buffer at a
        // time.
        do {
            Arrays.fill(buffer, 0.toShort())

            val bytesRead = soundTouch?.readAllBuffer(buffer) ?: 0
            // Rounds up to a multiple of 2^inChannels: with 2 channels 5 becomes 8, and with 1
            // channel 5 becomes 6.
            val alignedBytesRead = (bytesRead + (inChannels * 2) - 1) shr inChannels shl inChannels
            val bytes = shortsToBytes(buffer, alignedBytesRead)
            writeOutput(bytes, bytes.size)
        } while (alignedBytesRead == buffer.size)

        output?.flush()
    }

    /**
     * Releases resources used by the processor
     */
    @Synchronized
    fun release() {
        output = null
        soundTouch?.release()
        soundTouch = null

        resampler?.let {
            it.speex?.releaseResampler()
        }
        resampler = null
    }

    /**
     * Writes processed audio data to the output stream, handling resampling and channel conversion as needed
     */
    fun writeOutput(data: ByteArray, size: Int) {
        if (inRate != outRate) {
            // Only the first size bytes are converted. An unsupported output channel count drops
            // the chunk.
            val channelData: ByteArray? = when {
                outChannels == inChannels -> {
                    data.copyOfRange(0, size)
                }

                outChannels == 1 -> {
                    PcmConverter.stereoToMonoWithPcm16(size, data)
                }

                outChannels == 2 -> {
                    PcmConverter.monoToStereoWithPcm16(size, data)
                }

                else -> {
                    null
                }
            }

            if (channelData != null) {
                val sampledData = resampler?.resample(channelData)
                val finalData = sampledData ?: ByteArray(0)

                output?.write(finalData)
            }
        } else {
            val len = size

            // Any output channel count other than the input count, 1 or 2 writes nothing.
            if (outChannels == inChannels) {
                output?.write(data, 0, len)
            } else if (outChannels == 1) {
                output?.let {
                    val mono = PcmConverter.stereoToMonoWithPcm16(len, data)
                    it.write(mono)
                }
            } else if (outChannels == 2) {
                output?.let {
                    val stereo = PcmConverter.monoToStereoWithPcm16(len, data)
                    it.write(stereo)
                }
            }
        }
    }
}
