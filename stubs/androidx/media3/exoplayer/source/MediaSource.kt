// Stand-in for media3's MediaSource (androidx.media3:media3-exoplayer): what a player plays.
package androidx.media3.exoplayer.source

import androidx.media3.common.MediaItem

interface MediaSource {
    fun getMediaItem(): MediaItem
}
