package unnamed

import android.media.MediaMetadataRetriever
import java.io.Closeable

/** A retriever opened on one file; closing releases it. */
class MetadataSource(val retriever: MediaMetadataRetriever) : Closeable {
    override fun close() = retriever.release()
}
