/*
 * Maps an AudioClip to a copy with one field replaced by the value scaleMap holds for its clipId.
 * Type 0 sets pitch, type 1 sets speed and rescales the play range, and any other type sets
 * volume.
 */
package unnamed

import kotlin.time.Duration

class ClipTransformLambda(
    val type: Int,
    scaleMap: Map<String, Double>
) : Function1<AudioClip, AudioClip> {
    val scaleMap: Map<String, Double> = scaleMap

    /**
     * A clipId missing from scaleMap makes the cast to Number throw.
     */
    fun transformClip(clip: AudioClip): AudioClip {
        when (type) {
            0 -> return clip.copy(pitch=(this.scaleMap.get(clip.clipId) as Number).toDouble())
            1 -> {
                // Example: a range of 0s until 10s, speed 1.0 and factor 2.0 give 10s*1.0/2.0 =
                // 5s, so the range becomes 0s until 5s. The start never moves.
                val rawDuration: Duration = clip.playRange.endExclusive - clip.playRange.start
                val scaleFactor: Double = (this.scaleMap.get(clip.clipId) as Number).toDouble()
                // Keeps the clip's played length proportional to the speed change.
                val newDuration: Duration = rawDuration * clip.speed / scaleFactor
                return clip.copy(
                    speed=scaleFactor,
                    playRange=clip.playRange.start.rangeUntil(clip.playRange.start + newDuration)
                )
            }
            else -> return clip.copy(volume=(this.scaleMap.get(clip.clipId) as Number).toDouble())
        }
    }

    override fun invoke(p: AudioClip): AudioClip {
        when (type) {
            0 -> return transformClip(p)
            1 -> return transformClip(p)
            else -> return transformClip(p)
        }
    }
}
