/*
 * Track event that also carries an enabled flag.
 */
package unnamed

class TrackFlagEvent(
    track: TrackType2,
    val enabled: Boolean
) : TrackEvent(track)
