/*
 * Declares setters only; implementers decide how each value is applied.
 */
package unnamed

import kotlin.time.Duration

/** Single-clip edits, by track and clip id. */
interface AudioClipEditorApi {
    fun setGain(trackType: TrackType, audioClipId: String, value: Double)

    fun setPan(trackType: TrackType, audioClipId: String, value: Double)

    fun setSpeed(trackType: TrackType, audioClipId: String, value: Double)

    /**
     * The range's end is exclusive, so 1s..<3s plays two seconds.
     */
    fun setPlayRange(trackType: TrackType, audioClipId: String, playRange: OpenEndRange<Duration>)
}
