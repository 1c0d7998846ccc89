/*
 * Moves the selected clip's range toward trigger positions just inside the viewport edges and
 * writes the result through BlockEdits.setInterpolatedValue. The mode chooses the edge, which
 * bounds move and how they are clamped. It returns without edits when nothing is selected, the
 * mode is None or there are no active clips.
 */
package unnamed

fun dragScroll(viewModel: TimelineState, directionState: DirectionStateHolder) {
    val palette = TimelineUi.trackPalette

    val mode = directionState.value
    val cursor = viewModel.selectedIndex

    if (cursor.current() < 0 || mode == DragAnchorMode.None) return

    val clips = viewModel.activeClips ?: return
    val selectedIndex = cursor.current()

    val leftScrollBase = viewModel.viewportStart
    val threshold = 40f
    val ratio = threshold / viewModel.padding
    // The 40f threshold is scaled by pixelsPerSecond / padding and truncated. For example,
    // pixelsPerSecond 100 and padding 20 give 200, so leftTrigger is viewportStart + 200.
    val deltaX = (viewModel.pixelsPerSecond * ratio).toInt()
    val leftTrigger = leftScrollBase + deltaX

    val rightScrollBase = viewModel.viewportEnd
    val ratio2 = threshold / viewModel.padding
    val deltaX2 = (viewModel.pixelsPerSecond * ratio2).toInt()
    val rightTrigger = rightScrollBase - deltaX2

    val offset = viewModel.pendingScroll

    val item = clips[selectedIndex]
    val minScroll = BlockEdits.computeStartOffset(item, mode)
    val maxScroll = BlockEdits.computeEndOffset(item, mode)

    var newStart: Int? = null
    var newEnd: Int? = null

    when (mode) {
        DragAnchorMode.StartToStart -> {
            newStart = leftTrigger.coerceAtLeast(minScroll)
        }
        // Both center modes shift the whole range so that last - first stays unchanged, and they
        // clamp only the bound that meets the trigger.
        DragAnchorMode.CenterToStart -> {
            val calculatedStart = (leftTrigger - offset).coerceAtLeast(minScroll)
            newStart = calculatedStart

            newEnd = item.range.last + calculatedStart - item.range.first
        }
        DragAnchorMode.EndToStart -> {
            newEnd = leftTrigger.coerceAtLeast(maxScroll)
        }
        // The ...ToEnd modes cap with coerceAtMost, while the ...ToStart modes raise with
        // coerceAtLeast.
        DragAnchorMode.StartToEnd -> {
            newStart = rightTrigger.coerceAtMost(minScroll)
        }
        DragAnchorMode.CenterToEnd -> {
            val duration = item.range.last - item.range.first
            val calculatedEndBase = rightTrigger - offset
            val calculatedEnd = calculatedEndBase.coerceAtMost(maxScroll)
            newEnd = calculatedEnd

            newStart = calculatedEnd - duration
        }
        DragAnchorMode.EndToEnd -> {
            newEnd = rightTrigger.coerceAtMost(maxScroll)
        }
        else -> {}
    }

    if (newStart != null || newEnd != null) {
        // A bound left null keeps its current range value, so the single-edge modes move only one
        // bound.
        val finalStart = newStart ?: item.range.first
        val finalEnd = newEnd ?: item.range.last

        BlockEdits.setInterpolatedValue(clips, item, selectedIndex, finalStart, finalEnd)
    }
}
