/*
 * Tracks one pinch gesture. After the first down, it reads each main-pass event and reports
 * whether more than one pointer is pressed. Once the pinch passes touch slop, it also reports zoom
 * factors. It returns when any change arrives already consumed or when every pointer is up.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs

suspend fun AwaitPointerEventScope.PlaybackSpeedLoop(
    onMultiSelect: (Boolean) -> Unit,
    onScaleChanged: (Float) -> Unit
) {
    val tl = viewConfiguration.touchSlop
    var inCtxMenu: Boolean
    var sc = 1f
    var logged = false
    awaitFirstDown(requireUnconsumed = false)
    while (true) {
        val people = awaitPointerEvent(PointerEventPass.Main)
        val ctxMenu = people.changes
        inCtxMenu = ctxMenu.any {
            it.isConsumed
        }
        onMultiSelect(ctxMenu.count {
            it.pressed
        }.let {
            it > 1
        })

        if (inCtxMenu.not()) {
            val range = people.calculateCentroidSize(true)
            val cr = people.calculateCentroidSize(false)
            // The scale is the current spread over the previous spread, so 110 px after 100 px
            // gives 1.1. It falls back to 1 when either spread is 0, as with a single pointer.
            val scale = if (range == 0f || cr == 0f) 1f else range / cr
            if (!logged) {
                sc *= scale
                // Zoom builds up in sc until its offset from 1, times the current spread, passes
                // touch slop: sc 1.05 at a 200 px spread gives 10 px.
                if (abs(1 - sc) * people.calculateCentroidSize(false) > tl) logged = true
            }
            if (logged) {
                if (scale != 1f) onScaleChanged(scale)
                // Once zooming has started, moved changes are consumed so that other detectors on
                // the same events see them as handled.
                ctxMenu.forEach {
                    if (it.positionChange() != Offset.Zero) {
                        it.consume()
                    }
                }
            }
        }

        // keep reading events until a change is consumed or no pointer is pressed
        if (inCtxMenu || ctxMenu.any {
                it.pressed
            }.not()) return
    }
}
