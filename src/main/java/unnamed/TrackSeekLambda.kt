/*
 * Suspending step that scrolls a timeline to positionMs unless a seek request is pending, in which
 * case it only clears that request.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

class TrackSeekLambda(
    private val density: Density,
    private val seekRequested: MutableState<Boolean>,
    private val positionMs: Long,
    private val player: TimelineState,
    private val scrollState: ScrollState,
    private val isSeeking: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A pending seek request is consumed without scrolling.
        if (seekRequested.value) {
            seekRequested.value = false
        } else {
            val positionInt = positionMs.toInt()
            val markerPosition = player.playheadPosition.intValue
            // There is no scroll when the playhead already equals positionMs truncated to Int;
            // otherwise isSeeking is set to true, and nothing here clears it.
            if (positionInt != markerPosition) {
                isSeeking.value = true
                // With padding 10, positionMs 3000 and 100 pixels per second this gives 300, which
                // is then treated as dp and rounded to whole pixels.
                val targetPixels = player.getPadding() * positionMs / player.getPixelsPerSecond()
                val targetPx = with(density) { targetPixels.dp.roundToPx() }
                val currentPx = scrollState.value
                // scrollBy is relative, so the current value is subtracted: a target of 900 px
                // with the value at 400 scrolls by 500.
                scrollState.scrollBy((targetPx - currentPx).toFloat())
            }
        }
    }
}
