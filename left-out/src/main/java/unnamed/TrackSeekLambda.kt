package unnamed

class TrackSeekLambda(
    private val density: Scroll,
    private val seekRequested: MutableStateHolder<Boolean>,
    private val positionMs: Long,
    private val player: TimelineState,
    private val scrollState: ValueHolder2,
    private val isSeeking: MutableStateHolder<Boolean>,
) : suspend (JobScope) -> Unit {
    override suspend fun invoke(scope: JobScope) {
        val clipWidth = TimelineUi.trackPalette
        // A pending seek request is consumed without scrolling.
        if (seekRequested.value) {
            seekRequested.value = false
        } else {
            // Scrolling happens only when positionMs differs from the playhead; isSeeking is
            // raised before it starts.
            val positionInt = positionMs.toInt()
            val markerPosition = player.playheadPosition.intValue()
            if (positionInt != markerPosition) {
                isSeeking.value = true
                // Multiplying before dividing keeps precision, e.g. 100 * 2000 / 50 = 4000.
                val targetPixels = player.getPadding() * positionMs / player.pixelsPerSecond.intValue()
                val targetPx = density.roundToPx(targetPixels.toFloat())
                val currentPx = scrollState.currentValue()
                // Scrolls by the difference so the offset lands on targetPx.
                DelayHelper.scrollBy(scrollState, targetPx - currentPx)
            }
        }
    }
}
