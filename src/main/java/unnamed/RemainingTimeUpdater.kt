/*
 * Recomputes the remaining time from a duration and the player's offset, and writes it only when
 * it changes.
 */
package unnamed

import kotlin.time.Duration
import unnamed.PlayerState

/** The player state's remaining time: the project's duration past the player's offset. */
class RemainingTimeUpdater(private val owner: PlayerState) {
    fun update(duration: Duration) {
        val offset = owner.positionOffset

        // For example, 10 s with a 3 s offset gives 7 s, and 5 s with an 8 s offset gives zero.
        // With a zero offset and a duration of zero or less, the duration itself is kept.
        val newValue =
            if (offset < duration) {
                duration - offset
            } else if (offset != Duration.ZERO) {
                Duration.ZERO
            } else {
                duration - offset
            }

        val state = owner.remainingTime
        // The comparison is in whole microseconds, so smaller differences do not trigger a write.
        if (state.value.inWholeMicroseconds != newValue.inWholeMicroseconds) {
            state.value = newValue
        }
    }
}
