package unnamed

import androidx.compose.runtime.snapshots.SnapshotStateList

/** A timeline row's blocks; the timeline recomposes when it changes. */
typealias TimelineBlockList = SnapshotStateList<TimelineBlock>
