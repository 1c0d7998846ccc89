package unnamed

import android.media.MediaCodecInfo
import android.media.MediaFormat
import java.io.File
import java.io.FileFilter

/**
 * The AAC track format for an export's sound, from the channel count, sample rate and bitrate in format; its csd-0
 * is written in, since the muxer track is added before the encoder runs.
 */
class AudioFormatBuilder {
    var buffer: ByteArray? = null
    var format: MediaFormat? = null

    fun build(): MediaFormat {
        val source = format!!
        val rate = source.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val channels = source.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        return MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels).apply {
            setInteger(MediaFormat.KEY_BIT_RATE, MediaUtils2.getIntOrDefault(source, MediaFormat.KEY_BIT_RATE, 64000))
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, channels * (buffer?.size ?: 2048))
            setByteBuffer("csd-0", MediaUtils2.buildAdtsHeader(rate, MediaCodecInfo.CodecProfileLevel.AACObjectLC, channels))
        }
    }
}

/** Noise reduction of the input's sound: off until a source and a strength above 0 are given. */
class NoiseSettings {
    var sourcePath: String? = null
    var strength = 0f
    var denoisedPath: String? = null
    var mixer: AudioMixer? = null
}

/** The PCM temp files of an export (kind 12). */
class TempFileFilter(private val kind: Int) : FileFilter {
    override fun accept(file: File): Boolean = file.isFile && file.name.endsWith(".pcm")
}

/** Hands the sound's encoded position to the export's progress listener (kind 1). */
class StreamHolder(private val owner: MediaExporter, private val kind: Int) : (Long) -> Unit {
    override fun invoke(timeUs: Long) {
        owner.config?.progressListener?.invoke(timeUs)
    }
}
