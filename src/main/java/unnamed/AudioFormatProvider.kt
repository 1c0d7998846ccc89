package unnamed

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File

/** The size in bytes, or -1 when it can't be had. */
fun getLength(input: VideoInput): Long = when (input) {
    is FileSource -> File(input.path).length()
    is MediaUri -> input.context.contentResolver.openAssetFileDescriptor(input.uri, "r")?.use { it.length } ?: -1L
}

/** Reads the format of an input's first audio track; an input without one gives an empty format. */
class AudioFormatProvider(val input: VideoInput) {
    fun getAudioMediaFormat(): MediaFormat {
        val extractor = MediaExtractor()
        return try {
            input.openExtractor(extractor)
            MediaUtils2.findAudioTrack(extractor) ?: MediaFormat()
        } finally {
            extractor.release()
        }
    }
}
