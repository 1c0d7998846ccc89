/*
 * Reads an audio track's channel count and sample rate, and a file's duration. Both format readers
 * follow one rule. For an AAC-LC track (mime starting with audio/mp4a), the value comes from the
 * extractor's audio format. For anything else, it comes from the provider's format with a fixed
 * fallback.
 */
package unnamed

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import kotlin.text.startsWith
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object AudioMediaUtils {
    @JvmStatic
    fun getChannelCount(
        extractor: MediaExtractorHolder,
        audioMetadataExtractor: AudioFormatProvider,
    ): Int? {
        val format = extractor.audioFormat
        // A null format, or one without a mime key, gives an empty string. That fails the AAC test
        // and sends the call to the provider branch.
        val mime = format?.takeIf { it.containsKey(MediaFormat.KEY_MIME) }?.getString(MediaFormat.KEY_MIME).orEmpty()
        val mediaProfile = format?.getIntOrNull(MediaFormat.KEY_PROFILE)
        return if (mime.startsWith("audio/mp4a") && mediaProfile == MediaCodecInfo.CodecProfileLevel.AACObjectLC) {
            // This branch can return null when the key is absent, while the other branch always
            // yields a number.
            format?.getIntOrNull(MediaFormat.KEY_CHANNEL_COUNT)
        } else {
            // The fallback is -1 here but 0 for sample rate.
            MediaUtils2.getIntOrDefault(audioMetadataExtractor.getAudioMediaFormat(), MediaFormat.KEY_CHANNEL_COUNT, -1)
        }
    }

    @JvmStatic
    fun getSampleRate(
        extractor: MediaExtractorHolder,
        audioMetadataExtractor: AudioFormatProvider,
    ): Int? {
        val format = extractor.audioFormat
        val mime = format?.takeIf { it.containsKey(MediaFormat.KEY_MIME) }?.getString(MediaFormat.KEY_MIME).orEmpty()
        val mediaProfile = format?.getIntOrNull(MediaFormat.KEY_PROFILE)
        return if (mime.startsWith("audio/mp4a") && mediaProfile == MediaCodecInfo.CodecProfileLevel.AACObjectLC) {
            format?.getIntOrNull(MediaFormat.KEY_SAMPLE_RATE)
        } else {
            MediaUtils2.getIntOrDefault(audioMetadataExtractor.getAudioMediaFormat(), MediaFormat.KEY_SAMPLE_RATE, 0)
        }
    }

    @JvmStatic
    fun getDuration(
        inputSource: FileSource,
    ): Duration {
        // A null duration from the retriever becomes Duration.ZERO rather than an error.
        return (MediaUtils2.getDurationMs(MediaMetadataRetriever(), inputSource.path))
            ?.toDuration(DurationUnit.MILLISECONDS)
            ?: Duration.ZERO
    }
}
