package unnamed

import androidx.compose.ui.unit.dp

/** Half the timeline's zoom unit: [TimelineState.pixelsPerSecond] ms take this many dp. */
val DefaultTimelinePadding = 50.dp

/** The timeline's colours (the rows take theirs from the track type and speaker palette). */
class TimelineColors {
    companion object {
        val Default = TimelineColors()
    }
}

/**
 * Which way a drag pulls: the dragged edge (start, centre = whole block, end) towards the viewport's start
 * or end; None stops the auto-scroll. Ordinals 0, 2, 4 go towards the start, 1, 3, 5 towards the end.
 */
enum class DragAnchorMode {
    StartToStart,
    StartToEnd,
    CenterToStart,
    CenterToEnd,
    EndToStart,
    EndToEnd,
    None,
}

/** How a handle drag changes a block. */
enum class DragStrategy {
    Trim,
    Stretch,
}

/** A tap that opens a block. */
class TimelineBlockTapEvent(val track: TrackType2, val index: Int, val block: TimelineBlock)

/** A block moved by a drag. */
class DragEvent(val track: TrackType2, val index: Int, val block: TimelineBlock)

/** Gestures on the selected block. */
sealed class TimelineGestureEvent(val block: TimelineBlock)

class TimelineGestureStart(block: TimelineBlock) : TimelineGestureEvent(block)

class LeftHandleDrag(block: TimelineBlock, val dx: Float, val strategy: DragStrategy) : TimelineGestureEvent(block)

class RightHandleDrag(block: TimelineBlock, val dx: Float, val strategy: DragStrategy) : TimelineGestureEvent(block)

class BodyDrag(block: TimelineBlock, val dx: Float, val strategy: DragStrategy) : TimelineGestureEvent(block)

/** Selection changes that move the scroll. */
sealed class ScrollEvent

object SelectionCleared : ScrollEvent()

class SelectionChanged(val block: TimelineBlock) : ScrollEvent()

/** An event for one track. */
open class TrackEvent(val track: TrackType2)

/** The BGM row's and the video row's placeholders ask for a file. */
object AudioPickEvent : TrackEvent(TrackType2.BGM)

object VideoPickEvent : TrackEvent(TrackType2.Video)

/** An edit of the selected block that the timeline hands on (ProcessSuspendLambda applies it). */
sealed interface TimelineEvent

/** A speed chosen for the selected block. */
class SpeedChanged(val preset: SpeedPreset) : TimelineEvent

class SpeedPreset(val value: Float)

/** What an edit of the selected block changes. */
enum class EditKind {
    Unknown,
}

/** Closes what an edit was made in. */
interface Dismisser {
    fun dismiss()
}
