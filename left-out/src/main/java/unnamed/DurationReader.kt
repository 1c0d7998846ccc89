package unnamed

import android.media.MediaMetadataRetriever
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class DurationReader(
    val retriever: MediaMetadataRetriever,
) : AutoCloseable {

    /**
     * Missing duration metadata gives zero, and the value is read as milliseconds. A non-numeric
     * value throws.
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
