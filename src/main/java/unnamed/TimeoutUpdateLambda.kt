/*
 * Suspend lambda that sets the timeline's scrollOffset to the latest end among the clips, the
 * hovered block's range, speech, TTS and recording, counting each missing end as 0.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class TimeoutUpdateLambda(val state: TimelineState) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val clipsEnd = state.getClipsEnd()
        val clipsEndValue = clipsEnd ?: 0
        val ends = IntArray(4)
        val block = state.hoveredClip.value as TimelineBlock?
        val range = block?.range
        ends[0] = range?.last ?: 0
        val speechEnd = state.getSpeechEnd()
        ends[1] = speechEnd ?: 0
        val ttsEnd = state.getTtsEnd()
        ends[2] = ttsEnd ?: 0
        val recordEnd = state.getRecordEnd()
        ends[3] = recordEnd ?: 0
        var maxEnd = maxOf(clipsEndValue, *ends)
        // For example, if all five ends are null the max is 0, so scrollOffset becomes 60000; ends
        // of 0, 1200 and 300 give 1200.
        if (maxEnd == 0) {
            // Nothing has an end yet; fall back to the default
            maxEnd = 60000
        }
        state.scrollOffset.intValue = maxEnd
    }
}
