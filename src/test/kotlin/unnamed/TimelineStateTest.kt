/*
 * Exercises TimelineState on a fresh ScrollState with no Android runner. It covers which block the
 * playhead hits and how stretching and resizing change a block's range and speed. It also covers
 * how the preview length, widths and viewport follow the rows, and how auto-scroll moves a scroll
 * position under a fake frame clock.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Job 12: the timeline's rules (playhead hits, stretch and resize, zoom and length). */
class TimelineStateTest {
    private val state = TimelineState(ScrollState(0))

    private fun block(id: String, range: IntRange, track: TrackType2, nonSpeaker: Boolean = false) =
        TimelineBlock(blockId = id, range = range, track = track, isNonSpeaker = nonSpeaker)

    @Test
    fun playheadFindsSpeechBeforeTtsAndSkipsNonSpeakers() {
        state.speechClips += block("n", 0..1000, TrackType2.Speech, nonSpeaker = true)
        state.ttsClips += block("t", 500..1500, TrackType2.TTS)
        state.speechClips += block("s", 1000..2000, TrackType2.Speech)
        state.playheadPosition.intValue = 800
        // At 800, the non-speaker speech block "n" is skipped, so the TTS block "t" is found.
        assertEquals("t", state.findClipAtPlayhead()!!.second.blockId)
        state.playheadPosition.intValue = 1000
        // At 1000, "s" begins and "t" still covers the point, so speech is chosen over TTS.
        assertEquals(TrackType2.Speech to "s", state.findClipAtPlayhead()!!.let { it.first to it.second.blockId })
        state.playheadPosition.intValue = 2001
        // 2001 lies past the end of "s" at 2000, and no block reaches it.
        assertNull(state.findClipAtPlayhead())
    }

    @Test
    fun stretchAndResizeChangeSpeedWithLength() {
        state.speechClips += block("a", 1000..3000, TrackType2.Speech)
        state.selectBlock(TrackType2.Speech, 0)
        // A factor of 2 halves 1000..3000 to 1000..2000, keeping its start, and sets speed to 2.
        state.stretchSelectedSegment(2f)
        assertEquals(1000..2000, state.speechClips[0].range)
        assertEquals(2f, state.speechClips[0].speed)
        state.resizeBlock(TrackType2.Speech, 0, 1000f, 3000f)
        // Resizing back to the full 2000 length brings the speed back to 1.
        assertEquals(1f, state.speechClips[0].speed)
    }

    @Test
    fun zoomMapsTimeToWidthAndLengthFollowsTheRows() = runBlocking {
        state.refreshPreview()
        // With no rows, the length falls back to 60000; after a record row ending at 4500 is
        // added, it becomes 4500.
        assertEquals(60000, state.scrollOffset.intValue)
        state.recordClips += block("r", 0..4500, TrackType2.Record)
        state.refreshPreview()
        assertEquals(4500, state.scrollOffset.intValue)
        assertEquals(225.dp, state.trackOffset(1000f, 50f))
        state.onViewportChanged(400f)
        state.playheadPosition.intValue = 5000
        // With a 400 viewport and the playhead at 5000, the window is 1000..9000, 4000 on each
        // side of the playhead.
        assertEquals(1000 to 9000, state.getViewportStart() to state.getViewportEnd())
    }

    @Test
    fun autoScrollRunsBackToAnEdgeBehindTheView() = runBlocking(object : MonotonicFrameClock {
        var now = 0L
        // Each frame advances the fake clock by 16 ms, so runAutoScroll steps without a display.
        override suspend fun <R> withFrameNanos(onFrame: (Long) -> R) = onFrame(now.also { now += 16_000_000 })
    }) {
        val scroll = ScrollState(500)
        runAutoScroll(scroll, Density(1f), mutableStateOf(DragAnchorMode.StartToEnd), mutableStateOf(100.dp))
        // Starting from 500, the scroll must end at 100.
        assertEquals(100, scroll.value)
    }
}
