package unnamed

import kotlin.math.abs

suspend fun TaskHost.PlaybackSpeedLoop(
    onMultiSelect: (Boolean) -> Unit,
    onScaleChanged: (Float) -> Unit
) {
    val tl = viewConfig().touchSlop()
    var inCtxMenu: Boolean
    var sc = 1f
    var logged = false
    TaskRunner.awaitFirstPress(this)
    while (true) {
        val people = awaitEvent(DispatchTarget.Main)
        val ctxMenu = people.changes
        inCtxMenu = ctxMenu.any {
            it.isConsumed()
        }
        // Reported on every event, true while more than one pointer is pressed.
        onMultiSelect(ctxMenu.count {
            it.pressed
        }.let {
            it > 1
        })

        if (inCtxMenu.not()) {
            val range = GestureMath.centroidSize(people, true)
            val cr = GestureMath.centroidSize(people, false)
            // This is the ratio of the current spread to the previous one, so 150/100 gives 1.5.
            // It is 1 when either is zero, which avoids dividing by zero.
            val scale = if (range == 0f || cr == 0f) 1f else range / cr
            if (!logged) {
                sc *= scale
                // Scaling starts once the accumulated zoom moves pointers beyond touch slop, e.g.
                // sc 1.1 at spread 200 gives 20 px.
                if (abs(1 - sc) * GestureMath.centroidSize(people, false) > tl) logged = true
            }
            if (logged) {
                if (scale != 1f) onScaleChanged(scale)
                ctxMenu.forEach {
                    if (!PackedOffset.areEqual(ChangeUtils.positionDelta(it, false), PackedOffset.ZERO)) {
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
