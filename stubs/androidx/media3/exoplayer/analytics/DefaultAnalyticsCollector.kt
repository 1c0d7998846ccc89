// Stand-in for media3's DefaultAnalyticsCollector (androidx.media3:media3-exoplayer): the player's analytics listeners.
package androidx.media3.exoplayer.analytics

import java.util.concurrent.CopyOnWriteArrayList

class DefaultAnalyticsCollector {
    val listeners = CopyOnWriteArrayList<AnalyticsListener>()
}
