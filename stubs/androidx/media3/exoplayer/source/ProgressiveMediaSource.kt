// Stand-in for media3's ProgressiveMediaSource (androidx.media3:media3-exoplayer): media read in one stream from a data source.
package androidx.media3.exoplayer.source

import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource

class ProgressiveMediaSource private constructor(
    private val mediaItem: MediaItem,
    val dataSourceFactory: DataSource.Factory,
) : MediaSource {
    override fun getMediaItem() = mediaItem

    class Factory(private val dataSourceFactory: DataSource.Factory) {
        fun createMediaSource(mediaItem: MediaItem) = ProgressiveMediaSource(mediaItem, dataSourceFactory)
    }
}
