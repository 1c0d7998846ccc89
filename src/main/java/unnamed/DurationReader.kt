/*
 * Opens a MediaMetadataRetriever on a file path or a content Uri and wraps it in a closeable
 * reader that reports the media duration; the caller owns the returned reader and must close it.
 */
package unnamed

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class DurationReader(
    val retriever: MediaMetadataRetriever,
) : AutoCloseable {

    /**
     * The metadata duration is in milliseconds, e.g. "1500" gives 1.5 seconds; a missing value
     * gives Duration.ZERO, while a non-numeric one throws NumberFormatException.
     */
    fun getDuration(): Duration {
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toLong()
            ?.toDuration(DurationUnit.MILLISECONDS)
            ?: Duration.ZERO
    }

    override fun close() {
        retriever.close()
    }
}

fun openMetadataFromUri(context: Context, uri: Uri): DurationReader {
    val mediaMetadataRetriever = MediaMetadataRetriever()
    val scheme: String? = uri.scheme
    scheme?.length
    // If setDataSource fails, the retriever is closed before the error is rethrown, so it is not
    // left open.
    try {
        mediaMetadataRetriever.setDataSource(context, uri)
    } catch (e: Throwable) {
        mediaMetadataRetriever.close()
        throw e
    }
    return DurationReader(mediaMetadataRetriever)
}

fun openMetadataFromPath(str: String): DurationReader {
    val mediaMetadataRetriever = MediaMetadataRetriever()
    // Same close-then-rethrow rule as the Uri variant.
    try {
        mediaMetadataRetriever.setDataSource(str)
    } catch (e: Throwable) {
        mediaMetadataRetriever.close()
        throw e
    }
    return DurationReader(mediaMetadataRetriever)
}

public fun toVideoSource(inputSource: VideoInput): DurationReader = when (inputSource) {
    is FileSource -> openMetadataFromPath(inputSource.path)
    is MediaUri -> openMetadataFromUri(inputSource.context, inputSource.uri)
}
