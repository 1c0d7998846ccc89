// Stand-in for media3's AnalyticsListener (androidx.media3:media3-exoplayer): a player's events with their time.
package androidx.media3.exoplayer.analytics

import androidx.media3.exoplayer.DecoderCounters

interface AnalyticsListener {
    class EventTime(@JvmField val realtimeMs: Long, @JvmField val currentPlaybackPositionMs: Long)

    fun onPlaybackStateChanged(eventTime: EventTime, state: Int) {}

    fun onVideoEnabled(eventTime: EventTime, decoderCounters: DecoderCounters) {}

    fun onRenderedFirstFrame(eventTime: EventTime, output: Any, renderTimeMs: Long) {}
}
