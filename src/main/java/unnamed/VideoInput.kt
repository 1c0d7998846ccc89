package unnamed

import android.content.Context
import android.media.MediaExtractor
import android.net.Uri

/** The media an export or a probe reads: a file path, or a content uri (= FileDescriptorInput). */
sealed class VideoInput {
    abstract fun openExtractor(extractor: MediaExtractor)

    /** True for a sound-only input: none of its tracks is video. */
    fun isAudioFile(): Boolean {
        val extractor = MediaExtractor()
        return try {
            openExtractor(extractor)
            MediaUtils2.findVideoTrack(extractor) == null
        } catch (e: Exception) {
            false
        } finally {
            extractor.release()
        }
    }
}

class FileSource(val path: String) : VideoInput() {
    override fun openExtractor(extractor: MediaExtractor) = extractor.setDataSource(path)
}

class MediaUri(val context: Context, val uri: Uri) : VideoInput() {
    override fun openExtractor(extractor: MediaExtractor) = extractor.setDataSource(context, uri, null)
}

object Utils {
    private val imageExtensions = setOf("jpg", "jpeg", "png", "webp", "heic", "bmp", "gif")

    /** An image input is exported as a still video; it is told by the file extension. */
    @JvmStatic
    fun isImage(input: VideoInput?): Boolean {
        val name = when (input) {
            is FileSource -> input.path
            is MediaUri -> input.uri.lastPathSegment ?: ""
            null -> return false
        }
        return name.substringAfterLast('.', "").lowercase() in imageExtensions
    }
}
