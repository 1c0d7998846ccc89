/*
 * Animates a ScrollState according to the ordinal of the current DragAnchorMode. Ordinals 0, 2 and
 * 4 scroll to the top, ordinals 1, 3 and 5 scroll to the pixel size held in sizeFlow, and any
 * other ordinal runs an empty scroll at default priority.
 */
package unnamed

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs

class ScrollToItemEffect(
    private val listState: ScrollState,
    private val density: Density,
    private val modeFlow: State<DragAnchorMode>,
    private val sizeFlow: State<Dp>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (modeFlow.value.ordinal) {
            // Takes 3 ms per pixel with linear easing, so scrolling from offset 200 to 0 takes 600
            // ms.
            0, 4, 2 -> listState.animateScrollTo(
                0,
                tween(listState.value * 3, easing = LinearEasing)
            )

            1, 5, 3 -> {
                // Rounded to whole pixels. With a target of 300 and an offset of 100, the duration
                // is abs(300 - 100) * 3 = 600 ms.
                val target = with(density) { sizeFlow.value.roundToPx() }
                listState.animateScrollTo(
                    target,
                    tween(abs(target - listState.value) * 3, easing = LinearEasing)
                )
            }

            else -> listState.scroll(MutatePriority.Default) {}
        }
    }
}
