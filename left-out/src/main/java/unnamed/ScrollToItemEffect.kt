package unnamed

class ScrollToItemEffect(
    private val listState: ListScrollState,
    private val density: ScreenDensity,
    private val modeFlow: ReadableState<DragAnchorMode>,
    private val sizeFlow: StateHolder<SizeState>,
) : suspend (EffectScope) -> Unit {
    override suspend fun invoke(scope: EffectScope) {
        TimelineUi.trackPalette
        when (modeFlow.value.ordinal) {
            // Ordinals 0, 2 and 4 scroll to item 0. The first animation value is three times the
            // current scroll value, so 100 gives 300.
            0, 4, 2 -> listState.scrollToItem(
                0,
                ScrollAnimation(listState.scroll.currentValue() * 3, ScrollDefaults.easing, 2)
            )

            1, 5, 3 -> {
                val target = density.roundToPx(sizeFlow.value.px)
                // The animation value is three times the distance still to go. A target of 400
                // from 100 gives 900.
                listState.scrollToItem(
                    target,
                    ScrollAnimation((target - listState.scroll.currentValue()) * 3, ScrollDefaults.easing, 2)
                )
            }

            else -> listState.runOn(ScrollPriority.Default, ScrollStageBlock(2, null))
        }
    }
}
