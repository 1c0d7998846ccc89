// Stand-in for media3's AnalyticsListener (androidx.media3:media3-exoplayer): a player's events with their time.
package androidx.media3.exoplayer.analytics

interface AnalyticsListener {
    class EventTime(@JvmField val realtimeMs: Long, @JvmField val currentPlaybackPositionMs: Long)

    fun onPlaybackStateChanged(eventTime: EventTime, state: Int) {}
}
