/*
 * Seeks the player in the holder to an overall millisecond position that spans every timeline
 * window. Negative positions and an empty holder are ignored. With an empty timeline the current
 * window gets the position unchanged; otherwise the position becomes a window index plus an offset
 * inside it.
 */
package unnamed

internal fun seekPosition(requestedPosition: Long, playerHolder: DirectionStateHolder) {
    if (requestedPosition < 0) return

    val defaultValueIfFalse = Debugger.defaultIndex
    val targetPlayer = playerHolder.value as PlayerHandle?

    targetPlayer?.let { controller ->
        val exoPlayer = controller as PlayerEngine
        val currentTimeline = exoPlayer.currentTimeline
        val reusableWindow = TimelineWindow()
        var currentPosition = requestedPosition

        var targetWindowIndex = if (currentTimeline.isEmpty) {
            exoPlayer.currentWindowIndex
        } else {
            val timeline = currentTimeline
            val windowCount = timeline.windowCount
            var selectedWindowIndex = 0

            // Walk the windows, turning the overall position into a position within one window
            for (windowIndex in 0 until windowCount) {
                val window = timeline.getWindow(windowIndex, reusableWindow, 0L)
                val durationMs = TimeUtil.usToMs(window.durationUs)

                // Example: windows of 5000 and 3000 ms with 6500 requested carry 1500 into window
                // 1, which is selected.
                if (currentPosition < durationMs) {
                    selectedWindowIndex = windowIndex
                    break
                } else if (windowIndex == windowCount - 1) {
                    selectedWindowIndex = windowIndex
                    currentPosition = durationMs
                } else {
                    currentPosition -= durationMs
                }
            }
            selectedWindowIndex
        }

        exoPlayer.seekTo(targetWindowIndex, currentPosition)
    }
}
