/*
 * Opens a file in a MediaMetadataRetriever wrapped as MetadataSource and derives a frame rate from
 * its metadata. createMetadataSource fails fast on a missing file and releases the retriever if
 * setDataSource throws.
 */
package unnamed

import android.media.MediaMetadataRetriever
import java.io.File
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

fun createMetadataSource(filePath: String): MetadataSource {
    check(File(filePath).exists()) { "File $filePath not exists" }
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(filePath)
    } catch (e: Throwable) {
        retriever.release()
        throw e
    }
    return MetadataSource(retriever)
}

// Frames per whole second of duration, falling back to the capture frame rate
fun MetadataSource.getFrameRate(): Int? {
    // A non-numeric frame count or duration string throws NumberFormatException here rather than
    // falling back.
    val frameCount =
        retriever
            .extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT,
            )?.toInt()
    val duration =
        retriever
            .extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION,
            )?.toLong()
            ?.milliseconds
            ?: Duration.ZERO
    // With 300 frames over 10500 ms, seconds truncates to 10 and the rate is 30. With no duration,
    // the raw frame count is returned as is.
    val frameRate =
        if (duration != Duration.ZERO && frameCount != null) {
            val seconds =
                (
                    retriever
                        .extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION,
                        )?.toLong()
                        ?.milliseconds
                        ?: Duration.ZERO
                ).inWholeSeconds
            // Under one whole second there is nothing to divide by: 0 falls back below.
            if (seconds > 0) (frameCount.toDouble() / seconds).toInt() else 0
        } else {
            frameCount
        }
    // A zero or null rate falls back to the capture frame rate, truncated, so 29.97 becomes 29.
    // The result is null when that value is absent or unparseable.
    return frameRate?.takeIf { it != 0 }
        ?: retriever
            .extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE,
            )?.toFloatOrNull()
            ?.toInt()
}
