package unnamed

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatePriority as ScrollPriority
import androidx.compose.foundation.ScrollState as ListScrollState
import androidx.compose.runtime.State as StateHolder
import androidx.compose.runtime.State as ReadableState
import androidx.compose.ui.unit.Density as ScreenDensity
import androidx.compose.ui.unit.Dp as SizeState
import kotlinx.coroutines.CoroutineScope as EffectScope
import kotlin.math.abs

class ScrollToItemEffect(
    private val listState: ListScrollState,
    private val density: ScreenDensity,
    private val modeFlow: ReadableState<DragAnchorMode>,
    private val sizeFlow: StateHolder<SizeState>,
) : suspend (EffectScope) -> Unit {
    override suspend fun invoke(scope: EffectScope) {
        when (modeFlow.value.ordinal) {
            // Ordinals 0, 2 and 4 scroll to item 0. The first animation value is three times the
            // current scroll value, so 100 gives 300.
            0, 4, 2 -> listState.animateScrollTo(
                0,
                tween(listState.value * 3, easing = LinearEasing)
            )

            1, 5, 3 -> {
                val target = with(density) { sizeFlow.value.roundToPx() }
                // The animation value is three times the distance still to go. A target of 400
                // from 100 gives 900.
                listState.animateScrollTo(
                    target,
                    tween(abs(target - listState.value) * 3, easing = LinearEasing)
                )
            }

            else -> listState.scroll(ScrollPriority.Default) {}
        }
    }
}
