/*
 * Draws a scrolling timeline editor in Compose: a time ruler, a BGM row, a video row, speech, TTS
 * and record rows of clip blocks, and a fixed centre playhead line. drawTimelineContainer takes
 * its horizontal ScrollState from TimelineState, forwards scroll, duration, viewport and preview
 * changes to TimelineState through LaunchedEffects, and installs the zoom gesture handler. Each
 * block row goes through drawTrack, which binds TimelineState to drawSegments; drawSegments skips
 * blocks outside the viewport and places the rest with SegmentContent. Most positions are computed
 * as ms * padding / zoom dp, where the zoom is state.pixelsPerSecond. drawTimelineBody holds an
 * auto-scroll direction that the rows set while dragging and that a runAutoScroll effect reads.
 */
package unnamed

import android.net.Uri
import ai.obretec.magpie.R
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.compose.material3.MaterialTheme
import unnamed.DragAnchorMode
import unnamed.TrackType2

// ---------------------------------------------------------------------------
// VISUAL COMPONENTS
// ---------------------------------------------------------------------------

val trackPalette = listOf(
    Color(0xFF2962FF),
    Color(0xFF7C4DFF),
    Color(0xFF0097A7),
    Color(0xFFB935CE),
    Color(0xFFF07530),
    Color(0xFF362E94),
    Color(0xFF40B375),
    Color(0xFF166F83),
    Color(0xFF65277B),
    Color(0xFF30631E)
)
/**
 * Used for every block flagged isNonSpeaker on any row; trackPalette above is indexed by
 * speakerIndex in drawSegments, and its first two entries are also the Speech and TTS row colours.
 */
val fallbackColor = Color(0xFF55586F)

/**
 * The BGM row. When state.clips is empty it shows a tappable hint that calls
 * requestTrackSelection(BGM, true); otherwise the blocks are drawn by drawTrack.
 */
@Composable
fun drawTrackSection(modifier: Modifier = Modifier, trackHeight: Float, state: TimelineState) {
    if (state.clips.isEmpty()) {
        Box(
            modifier = modifier
                .background(
                    color = MaterialTheme.colorScheme.surface,
                    shape = RoundedCornerShape(8.dp)
                )
        ) {
            Box(modifier = Modifier.padding(start = trackHeight.dp))
            ShowPlaceholder(
                Modifier.fillMaxHeight().padding(start = 8.dp),
                stringResource(2131887109),
                { state.requestTrackSelection(TrackType2.BGM, true) }
            )
        }
    } else {
        // kind and onSelect keep their defaults (None and a no-op), so this row never changes the
        // auto-scroll direction; drawSegments also installs no drag on BGM blocks.
        drawTrack(
            modifier = modifier,
            trackHeight = trackHeight,
            state = state,
            trackType = TrackType2.BGM
        )
    }
}

/**
 * Conversions here use dp = ms * pixelsPerSecond / density, and drawTrack fills density with the
 * state zoom and pixelsPerSecond with the padding. Example: zoom 1000 and padding 100 put a block
 * spanning 3000..4500 ms at 300 dp, 150 dp wide.
 */
@Composable
fun drawSegments(
    modifier: Modifier = Modifier,
    trackHeight: Float,
    blockList: SnapshotStateList<TimelineBlock>,
    selectedIndex: Int = -1,
    trackType: TrackType2,
    isSelected: Boolean = true,
    density: Float,
    pixelsPerSecond: Float,
    viewStart: Int = 0,
    viewEnd: Int = 0,
    colorsMap: Map<Pair<String, Int>, ImageBitmap?> = emptyMap(),
    pair: Pair<TrackType2, TimelineBlock>? = null,
    onDragStart: (Int) -> Unit = {},
    onBodyDrag: (Int, Float, Float, Float, Float) -> Unit = { _, _, _, _, _ -> },
    onDragEnd: (Int) -> Unit = {},
    onSpeedChange: (Int, Float, Float) -> Unit = { _, _, _ -> },
    onTap: (Int) -> Unit = {}
) {
    // Colour for blocks whose speakerIndex has no palette entry: BGM at 20% alpha, TTS and Record
    // their own colours, and Video (the only type left for else) the Speech colour; it is
    // remembered per trackType.
    val fallback = remember(trackType) {
        when (trackType) {
            TrackType2.BGM -> TrackType2.BGM.color.copy(alpha = 0.2f)
            TrackType2.TTS -> TrackType2.TTS.color
            TrackType2.Record -> TrackType2.Record.color
            else -> TrackType2.Speech.color
        }
    }

    // Block of the clip under the playhead, only when it belongs to this track
    val selectedBlock = remember(pair, isSelected) {
        derivedStateOf {
            if (isSelected && pair != null && pair.first == trackType) pair.second else null
        }
    }

    // Viewport length in dp, using the same formula as the blocks: a view of 2000..8000 ms at zoom
    // 1000 and padding 100 is 600 dp. Every block's text is capped to this width, not to the
    // block's own width.
    val segmentWidth = (viewEnd - viewStart) * pixelsPerSecond / density

    Box(modifier = modifier) {
        Box(modifier = Modifier.padding(start = trackHeight.dp))
        blockList.forEachIndexed { index, block ->
            val start = block.range.first
            val end = block.range.last

            // A block is skipped only when it lies wholly outside viewStart..viewEnd, with
            // inclusive edges: with viewEnd 8000, a block starting at 8000 is drawn and one
            // starting at 8001 is not. forEachIndexed still counts skipped blocks, so index stays
            // the list position that the callbacks pass to the state.
            if (viewStart > end || viewEnd < start) {
                return@forEachIndexed
            }

            // The selected block gets zIndex 1, so it is drawn above any overlapping neighbour.
            val isActive = selectedIndex == index
            // getOrNull returns null for a negative index and for an index of 10 or more, and
            // those blocks take the track fallback.
            val color = if (block.isNonSpeaker) {
                fallbackColor
            } else {
                trackPalette.getOrNull(block.speakerIndex) ?: fallback
            }

            val interaction = block.range
            // Dragging is installed only on non-BGM rows while the timeline is enabled; header
            // taps work either way.
            val isClickable = trackType != TrackType2.BGM && isSelected

            val selected = selectedIndex == index
            // The match is by text, so every block in this row whose text equals the playhead
            // block's text gets the border.
            val isEditing = selectedBlock.value?.text == block.text

            // SegmentContent knows nothing of indices: each callback here closes over index, and
            // the header and body slots receive the block itself.
            SegmentContent(
                Modifier.zIndex(if (isActive) 1f else 0f),
                color,
                interaction,
                density,
                pixelsPerSecond,
                isSelected,
                isClickable,
                selected,
                isEditing,
                { onDragStart(index) },
                { dragAmount, pointerX, viewportStart, viewportEnd ->
                    onBodyDrag(index, dragAmount, pointerX, viewportStart, viewportEnd)
                },
                { onDragEnd(index) },
                { newStart, newEnd -> onSpeedChange(index, newStart, newEnd) },
                { SegmentHeader(selectedIndex, index, trackType, block, segmentWidth, onTap) },
                {
                    SegmentBody(
                        segmentWidth,
                        colorsMap,
                        block,
                        trackType,
                        density,
                        pixelsPerSecond,
                        viewStart,
                        viewEnd,
                        selectedBlock
                    )
                }
            )
        }
    }
}

/**
 * Binds one row to TimelineState. It picks the row's list and passes drawSegments the zoom,
 * padding, viewport bounds, thumbnail cache and playhead clip. It turns drawSegments' index
 * callbacks into selectBlock, dragBlock, endDrag, resizeBlock and openBlock calls. kind and
 * onSelect carry drawTimelineBody's auto-scroll direction through to dragBlock.
 */
@Composable
fun drawTrack(
    modifier: Modifier = Modifier,
    trackHeight: Float,
    state: TimelineState,
    trackType: TrackType2,
    kind: DragAnchorMode = DragAnchorMode.None,
    onSelect: (DragAnchorMode) -> Unit = {}
) {
    val density = LocalDensity.current
    val pixelsPerSecond = state.pixelsPerSecond.value
    val padding = state.getPadding()
    val scope = rememberCoroutineScope()
    // The list is remembered per trackType. Video, the only type not listed, gets a new empty
    // list, so nothing is drawn for it.
    val trackItems = remember(trackType) {
        when (trackType) {
            TrackType2.BGM -> state.clips
            TrackType2.Speech -> state.speechClips
            TrackType2.TTS -> state.ttsClips
            TrackType2.Record -> state.recordClips
            else -> mutableStateListOf()
        }
    }
    val activeIndex = state.selectedTrack.value
    // Selection belongs to one track, so only the selected track's row receives
    // state.selectedIndex; all other rows get -1 and mark no block.
    val selectedIndex = if (trackType == activeIndex) state.selectedIndex.value else -1
    // A resize also resets the auto-scroll direction to None through onSelect. A header tap marks
    // this row as the selected track before openBlock runs, because openBlock receives only the
    // index.
    drawSegments(
        modifier = modifier.background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp)),
        trackHeight = trackHeight,
        blockList = trackItems,
        selectedIndex = selectedIndex,
        trackType = trackType,
        isSelected = state.enabled.value,
        density = pixelsPerSecond,
        pixelsPerSecond = padding,
        viewStart = state.getViewportStart(),
        viewEnd = state.getViewportEnd(),
        colorsMap = state.thumbnailCache,
        pair = state.findClipAtPlayhead(),
        onDragStart = { index -> state.selectBlock(trackType, index) },
        onBodyDrag = { index, dragAmount, pointerX, viewportStart, viewportEnd ->
            state.dragBlock(
                trackItems,
                trackType,
                index,
                dragAmount,
                pointerX,
                viewportStart,
                viewportEnd,
                kind,
                density,
                padding,
                pixelsPerSecond,
                onSelect
            )
        },
        // The block's new place goes to the project once the drag ends.
        onDragEnd = { index -> scope.launch { state.endDrag(index) } },
        onSpeedChange = { index, newStart, newEnd ->
            state.resizeBlock(trackType, index, newStart, newEnd)
            onSelect(DragAnchorMode.None)
        },
        onTap = { index -> state.selectedTrack.value = trackType; state.openBlock(index) }
    )
}

/**
 * Ruler across the full width. drawTimelineContainer leaves durationMs at its default of 0, so the
 * ruler's length then comes from the scroll offset (see TimeRulerTicks).
 */
@Composable
fun drawTimeRuler(modifier: Modifier = Modifier, timelineState: TimelineState, durationMs: Long = 0L) {
    val density = LocalDensity.current
    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            TimeRulerTicks(timelineState, durationMs, density, constraints.maxWidth)
        }
    }
}

/**
 * Stacks the rows and, in a second Column, their icon buttons. Both sit in one vertically
 * scrolling Box. It also owns the auto-scroll direction and the effect that acts on it.
 */
@Composable
fun drawTimelineBody(
    modifier: Modifier = Modifier,
    trackHeight: Float = 0f,
    state: TimelineState,
    dirState: ScrollState
) {
    val density = LocalDensity.current
    val pixelsPerSecond = state.pixelsPerSecond.value
    val padding = state.getPadding()
    // Set by the rows through onSelect (dragBlock receives it) and read by runAutoScroll; None
    // means no auto-scroll.
    val autoScrollDirection = remember { mutableStateOf(DragAnchorMode.None) }
    // Recomputed when the scroll offset, zoom or padding changes. Its Dp value is every row's
    // start padding and is also passed to runAutoScroll.
    val trackOffset = remember(state.scrollOffset.value, pixelsPerSecond, padding) {
        derivedStateOf { state.trackOffset(pixelsPerSecond, padding) }
    }
    // Keyed on the direction: each change cancels the running runAutoScroll and starts a new one
    // with the new value.
    LaunchedEffect(autoScrollDirection.value) {
        runAutoScroll(dirState, density, autoScrollDirection, trackOffset)
    }
    // dragIndex becomes null when a drag ends. Setting None here also restarts the effect above,
    // so auto-scroll stops even if no row reported None.
    LaunchedEffect(state.dragIndex.value) {
        if (state.dragIndex.value == null) {
            autoScrollDirection.value = DragAnchorMode.None
        }
    }

    // Both Columns are children of this Box, so the rows and their icons scroll vertically
    // together.
    Box(
        modifier = modifier
            .padding(top = 12.dp)
            .verticalScroll(rememberScrollState())
    ) {
        // trackHeight here is the container's half viewport width, which lets the first and last
        // moments of the timeline reach the centre playhead.
        Column(
            modifier = Modifier.padding(horizontal = trackHeight.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The BGM and video rows are always shown at 32 dp. The other rows appear at 40 dp
            // only when their lists are non-empty. The icon column below repeats these heights,
            // the 4 dp spacing and the same emptiness tests; if either side changes alone, the
            // icons no longer line up with their rows.
            drawTrackSection(Modifier.height(32.dp), trackOffset.value.value, state)
            drawThumbnail(Modifier.height(32.dp), trackOffset.value.value, state)
            val speechClips = state.speechClips
            if (speechClips.isNotEmpty()) {
                drawTrack(
                    Modifier.height(40.dp),
                    trackOffset.value.value,
                    state,
                    TrackType2.Speech,
                    autoScrollDirection.value,
                    { autoScrollDirection.value = it }
                )
            }
            val ttsClips = state.ttsClips
            if (ttsClips.isNotEmpty()) {
                drawTrack(
                    Modifier.height(40.dp),
                    trackOffset.value.value,
                    state,
                    TrackType2.TTS,
                    autoScrollDirection.value,
                    { autoScrollDirection.value = it }
                )
            }
            val recordClips = state.recordClips
            if (recordClips.isNotEmpty()) {
                drawTrack(
                    Modifier.height(40.dp),
                    trackOffset.value.value,
                    state,
                    TrackType2.Record,
                    autoScrollDirection.value,
                    { autoScrollDirection.value = it }
                )
            }
        }

        // Track icons follow the horizontal scroll so they stay at the visible left edge
        Column(
            modifier = Modifier.offset { IntOffset(dirState.value, 0) },
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Icons follow TrackType2.entries order, and each branch matches its row's height and
            // visibility.
            for (type in TrackType2.entries) {
                when (type) {
                    TrackType2.BGM -> {
                        // width(40) comes first, so this icon is 40 dp wide and 32 dp tall. The
                        // icon switches to muteIcon when muteState() reports the track muted, and
                        // a tap calls toggleMute.
                        drawIconButton(
                            Modifier.width(40.dp).size(32.dp),
                            if (state.muteState().bgm) type.muteIcon else type.icon,
                            { state.toggleMute(TrackType2.BGM) }
                        )
                    }
                    TrackType2.Video -> {
                        // No onClick is given, so tapping the video icon does nothing.
                        drawIconButton(Modifier.width(40.dp).size(32.dp), type.icon)
                    }
                    TrackType2.Speech -> {
                        if (state.speechClips.isNotEmpty()) {
                            drawIconButton(
                                Modifier.size(40.dp),
                                if (state.muteState().speech) type.muteIcon else type.icon,
                                { state.toggleMute(TrackType2.Speech) }
                            )
                        }
                    }
                    TrackType2.TTS -> {
                        if (state.ttsClips.isNotEmpty()) {
                            drawIconButton(
                                Modifier.size(40.dp),
                                if (state.muteState().tts) type.muteIcon else type.icon,
                                { state.toggleMute(TrackType2.TTS) }
                            )
                        }
                    }
                    TrackType2.Record -> {
                        if (state.recordClips.isNotEmpty()) {
                            drawIconButton(
                                Modifier.size(40.dp),
                                if (state.muteState().record) type.muteIcon else type.icon,
                                { state.toggleMute(TrackType2.Record) }
                            )
                        }
                    }
                    else -> {}
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Icon button for a row; icon is a drawable resource id.
 */
@Composable
fun drawIconButton(modifier: Modifier = Modifier, icon: Int, onClick: () -> Unit = {}) {
    IconButton(
        onClick = onClick,
        modifier = modifier
    ) {
        Icon(painter = painterResource(icon), contentDescription = null)
    }
}

/**
 * The video row. With a hovered clip, it draws the part of that clip inside the viewport; without
 * one, it shows a hint that requests a Video track.
 */
@Composable
fun drawThumbnail(modifier: Modifier = Modifier, trackHeight: Float, state: TimelineState) {
    val clip = state.hoveredClip.value
    if (clip != null) {
        Box(
            modifier = modifier
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp))
        ) {
            Box(modifier = Modifier.padding(start = trackHeight.dp))
            // The viewport is clamped into the clip and made relative to the clip's start: a clip
            // spanning 1000..9000 ms with a viewport of 3000..12000 gives 2000..8000, and pastEnd
            // is true. coerceIn throws on an empty range, so the clip's range must have first <=
            // last.
            val range = clip.range
            ThumbnailImage(
                Modifier.fillMaxHeight(),
                state.getViewportStart().coerceIn(range) - range.first,
                state.getViewportEnd().coerceIn(range) - range.first,
                state.getViewportEnd() > range.last,
                state.pixelsPerSecond.value,
                state.getPadding(),
                Uri.parse(clip.path)
            )
        }
    } else {
        Box(modifier = modifier.background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp))) {
            Box(modifier = Modifier.padding(start = trackHeight.dp))
            ShowPlaceholder(
                Modifier.fillMaxHeight().padding(start = 8.dp),
                stringResource(2131887255),
                { state.requestTrackSelection(TrackType2.Video, true) }
            )
        }
    }
}

/**
 * The timeline's root. The height parameter is used as the viewport width: half of it pads both
 * ends of the ruler and the rows. The isAutoScrolling, isUserScrolling and isDragging flags are
 * shared by the TimelineState callbacks and the gesture handler, which read and set them.
 */
@Composable
fun drawTimelineContainer(
    modifier: Modifier = Modifier,
    state: TimelineState,
    durationMs: Long = 0L,
    height: Float = 0f
) {
    val density = LocalDensity.current
    val scrollState = state.scrollState
    val scope = rememberCoroutineScope()
    val isAutoScrolling = remember { mutableStateOf(false) }
    val isUserScrolling = remember { mutableStateOf(false) }
    val isDragging = remember { mutableStateOf(false) }

    // Restarts on every change of scroll position, cancelling onScrollChanged if an earlier call
    // is still suspended.
    LaunchedEffect(scrollState.value) {
        state.onScrollChanged(density, isDragging, scrollState, isUserScrolling, isAutoScrolling)
    }
    LaunchedEffect(durationMs) {
        state.onPositionChanged(density, isAutoScrolling, durationMs, scrollState, isUserScrolling)
    }
    // Keyed on height, zoom and padding, so onViewportChanged runs again after any resize or zoom
    // change.
    LaunchedEffect(height.dp, state.pixelsPerSecond.value, state.getPadding().dp) {
        state.onViewportChanged(height)
    }
    // The Unit key starts observeScroll once; it runs until the container leaves composition.
    LaunchedEffect(Unit) {
        state.observeScroll(density, scrollState)
    }
    // refreshPreview runs again whenever any row's preview value or the hovered clip changes.
    LaunchedEffect(
        state.previewBgm(),
        state.hoveredClip.value,
        state.previewSpeech(),
        state.previewTts(),
        state.previewRecord()
    ) {
        state.refreshPreview()
    }

    Box(modifier = modifier) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .horizontalScroll(scrollState, enabled = !isDragging.value)
                .pointerInput(Unit) {
                    // Horizontal scrolling is turned off while isDragging is true, so a zoom
                    // gesture does not also scroll. pointerInput(Unit) never restarts, so the
                    // handler keeps the state, scope and scrollState from the first composition.
                    handleTimelineGestures(isDragging, state, density, scope, scrollState)
                }
        ) {
            // Half of the viewport width keeps the timeline start/end centered under the playhead
            val halfWidth = height / 2
            // The ruler has the same horizontal padding as the rows, so its ticks line up with the
            // blocks. With height 360, each side gets 180 dp, and at scroll 0 time zero lies under
            // the centre line.
            drawTimeRuler(Modifier.padding(horizontal = halfWidth.dp).height(20.dp), state)
            // The body receives halfWidth as its row padding, and it receives the shared
            // scrollState to offset its icon column and drive auto-scroll.
            drawTimelineBody(Modifier, halfWidth, state, scrollState)
        }
        // Drawn after the Column, so it sits on top, and it is outside the scrolling content, so
        // it stays at the centre.
        PlayheadLine(Modifier.fillMaxWidth(), state)
    }
}

// ---------------------------------------------------------------------------
// PARTS OF THE ROWS
// ---------------------------------------------------------------------------

/** Each row's colour and its button's icons (drawables). */
val TrackType2.color: Color
    get() = when (this) {
        // Speech and TTS take palette entries 0 and 1, so speaker blocks with those indices share
        // the Speech and TTS row colours.
        TrackType2.BGM -> Color(0xFF2E7D32)
        TrackType2.Video -> Color(0xFF455A64)
        TrackType2.Speech -> trackPalette[0]
        TrackType2.TTS -> trackPalette[1]
        TrackType2.Record -> Color(0xFFF07530)
    }

val TrackType2.icon: Int
    get() = when (this) {
        TrackType2.BGM -> R.drawable.ic_track_bgm
        TrackType2.Video -> R.drawable.ic_track_video
        TrackType2.Speech -> R.drawable.ic_track_speech
        TrackType2.TTS -> R.drawable.ic_track_tts
        TrackType2.Record -> R.drawable.ic_track_record
    }

val TrackType2.muteIcon: Int
    get() = when (this) {
        // Video has no muted drawable: it falls to else and keeps its normal icon.
        TrackType2.BGM -> R.drawable.ic_track_bgm_muted
        TrackType2.Speech -> R.drawable.ic_track_speech_muted
        TrackType2.TTS -> R.drawable.ic_track_tts_muted
        TrackType2.Record -> R.drawable.ic_track_record_muted
        else -> icon
    }

/** An empty row's hint; tapping it asks for content. */
@Composable
fun ShowPlaceholder(modifier: Modifier = Modifier, text: String, onClick: () -> Unit) {
    // The whole box is the tap target; the text is centred vertically at the start.
    Box(modifier.clickable(onClick = onClick), contentAlignment = Alignment.CenterStart) {
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * One block of a row, placed at its start time: [range] ms at [density] ms per [pixelsPerSecond] dp.
 * A drag on it moves the block ([onBodyDrag] gets the drag, the pointer and the viewport in px).
 */
@Composable
fun SegmentContent(
    modifier: Modifier,
    color: Color,
    range: IntRange,
    density: Float,
    pixelsPerSecond: Float,
    isSelected: Boolean,
    isClickable: Boolean,
    selected: Boolean,
    isEditing: Boolean,
    onDragStart: () -> Unit,
    onBodyDrag: (Float, Float, Float, Float) -> Unit,
    onDragEnd: () -> Unit,
    onSpeedChange: (Float, Float) -> Unit,
    header: @Composable () -> Unit,
    body: @Composable () -> Unit,
) {
    // The screen width in px. onBodyDrag always receives 0..this width as the viewport, whatever
    // the timeline's own bounds are.
    val viewportEnd = with(LocalDensity.current) { LocalConfiguration.current.screenWidthDp.dp.toPx() }
    // The block's x in root coordinates, updated on every layout. Adding it to the pointer's local
    // x gives the pointer's root x, which is passed on as pointerX.
    var left by remember { mutableStateOf(0f) }
    // The drag handler outlives recompositions: it calls the latest callback, with the current zoom and scroll direction
    val currentOnBodyDrag by rememberUpdatedState(onBodyDrag)
    // The offset and width follow the block's ms range: 2000..5000 ms with density 1000 and
    // pixelsPerSecond 100 gives a 200 dp offset and a 300 dp width. The block is drawn at half
    // alpha while the timeline is disabled and gets a 2 dp white border when selected or edited.
    Column(
        modifier
            .offset(x = (range.first * pixelsPerSecond / density).dp)
            .width(((range.last - range.first) * pixelsPerSecond / density).dp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(4.dp))
            .background(if (isSelected) color else color.copy(alpha = 0.5f))
            .border(if (selected || isEditing) 2.dp else 0.dp, Color.White, RoundedCornerShape(4.dp))
            .onGloballyPositioned { left = it.positionInRoot().x }
            .pointerInput(isClickable) {
                // Keyed on isClickable, so the detector is added or removed when that flag flips.
                // Without it, drags on the block reach the timeline's own horizontal scroll.
                if (isClickable) {
                    // Each move is consumed so the outer horizontalScroll does not also scroll.
                    // Only the horizontal part of dragAmount is reported.
                    detectDragGestures(onDragStart = { onDragStart() }, onDragEnd = { onDragEnd() }) { change, dragAmount ->
                        change.consume()
                        currentOnBodyDrag(dragAmount.x, left + change.position.x, 0f, viewportEnd)
                    }
                }
            }
    ) {
        // The header strip sits above the body text.
        header()
        body()
    }
}

/** A block's top strip; tapping it opens the block. */
@Composable
fun SegmentHeader(
    selectedIndex: Int,
    index: Int,
    trackType: TrackType2,
    block: TimelineBlock,
    width: Float,
    onTap: (Int) -> Unit,
) {
    // A 10 dp strip, brighter when this index is selectedIndex. It is clickable whatever
    // isClickable says, so BGM blocks and blocks on a disabled timeline still open on tap.
    Box(
        Modifier
            .fillMaxWidth()
            .height(10.dp)
            .background(if (selectedIndex == index) Color.White.copy(alpha = 0.6f) else Color.Black.copy(alpha = 0.2f))
            .clickable { onTap(index) }
    )
}

/** A block's text, or its state while it is being recognised. */
@Composable
fun SegmentBody(
    width: Float,
    thumbnails: Map<Pair<String, Int>, ImageBitmap?>,
    block: TimelineBlock,
    trackType: TrackType2,
    density: Float,
    pixelsPerSecond: Float,
    viewStart: Int,
    viewEnd: Int,
    editing: State<TimelineBlock?>,
) {
    // The transcribing state takes precedence over failure, and both take precedence over the BGM
    // file name: a BGM path such as /a/song.mp3 shows as song.mp3.
    val text = when {
        block.isTranscribing -> "…"
        block.isTranscribeFail -> "!"
        trackType == TrackType2.BGM -> File(block.path).name
        else -> block.text
    }
    // coerceAtLeast keeps the cap at 0 when viewEnd is before viewStart and the width comes out
    // negative. The text stays on one line with an ellipsis.
    Text(
        text,
        Modifier.padding(horizontal = 4.dp).widthIn(max = width.coerceAtLeast(0f).dp),
        color = Color.White,
        fontSize = 11.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/** Second ticks along the whole timeline, a label every five seconds. */
@Composable
fun TimeRulerTicks(state: TimelineState, durationMs: Long, density: Density, maxWidthPx: Int) {
    // The larger of the duration and the scroll offset; with durationMs 0 it is the scroll offset
    // alone.
    val lengthMs = maxOf(durationMs, state.scrollOffset.intValue.toLong())
    // For example, a zoom of 1000 with padding 100 gives 10 ms per dp.
    val msPerDp = state.getPixelsPerSecond() / state.getPadding()
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    val measurer = rememberTextMeasurer()
    // At 10 ms per dp, a 60000 ms timeline is 6000 dp wide.
    Canvas(Modifier.width((lengthMs / msPerDp).dp).height(20.dp)) {
        var ms = 0L
        // One tick every 1000 ms from 0 through lengthMs inclusive: lengthMs 12500 gives 13 ticks,
        // from 0 to 12000.
        while (ms <= lengthMs) {
            val x = (ms / msPerDp).dp.toPx()
            // Each tick on a multiple of 5000 ms is 8 dp tall and labelled; the others are 4 dp
            // tall.
            val major = ms % 5000 == 0L
            drawLine(color, Offset(x, 0f), Offset(x, if (major) 8.dp.toPx() else 4.dp.toPx()))
            if (major) {
                // Minutes are not padded and seconds use two digits: 65000 ms shows as 1:05 and
                // 600000 ms as 10:00. The label is measured on every draw.
                val label = measurer.measure("${ms / 60000}:%02d".format(ms / 1000 % 60), TextStyle(color = color, fontSize = 9.sp))
                drawText(label, topLeft = Offset(x + 2.dp.toPx(), 6.dp.toPx()))
            }
            // The step is fixed at 1000 ms whatever the zoom, so at 40 ms per dp the ticks are 25
            // dp apart.
            ms += 1000
        }
    }
}

/** The centre line that marks the playhead. */
@Composable
fun PlayheadLine(modifier: Modifier, state: TimelineState) {
    // A 2 dp white line at the top centre, as tall as the container.
    Box(modifier.fillMaxHeight()) {
        Box(Modifier.align(Alignment.TopCenter).width(2.dp).fillMaxHeight().background(Color.White))
    }
}

/** The visible part ([startMs]..[endMs] of the clip) of the video row. */
@Composable
fun ThumbnailImage(
    modifier: Modifier,
    startMs: Int,
    endMs: Int,
    pastEnd: Boolean,
    pixelsPerSecond: Float,
    padding: Float,
    uri: Uri,
) {
    // The same ms-to-dp conversion as the blocks: 2000..8000 ms at zoom 1000 and padding 100 gives
    // a 200 dp offset and a 600 dp width, tinted with the Video colour.
    Box(
        modifier
            .offset(x = (startMs * padding / pixelsPerSecond).dp)
            .width(((endMs - startMs) * padding / pixelsPerSecond).dp)
            .background(TrackType2.Video.color, RoundedCornerShape(8.dp))
    )
}

/** Pinch to zoom: the zoom ([TimelineState.pixelsPerSecond], ms per padding) follows the spread. */
suspend fun PointerInputScope.handleTimelineGestures(
    isDragging: MutableState<Boolean>,
    state: TimelineState,
    density: Density,
    scope: CoroutineScope,
    scrollState: ScrollState,
) {
    // awaitEachGesture runs the block once per gesture, in turn. PlaybackSpeedLoop receives a
    // setter for isDragging and a callback for each scale value.
    awaitEachGesture {
        // The new zoom is the old one divided by the scale, clamped to 250..4000: 1000 with scale
        // 2 becomes 500, and 300 with scale 2 becomes 150 and is raised to 250.
        PlaybackSpeedLoop({ isDragging.value = it }) { scale ->
            state.pixelsPerSecond.floatValue = (state.getPixelsPerSecond() / scale).coerceIn(250f, 4000f)
            // Converts the playhead time to a scroll position at the new zoom. Because the content
            // is padded by half the viewport, that position puts the playhead time under the
            // centre line.
            val px = with(density) { (state.getPlayhead() * state.getPadding() / state.getPixelsPerSecond()).dp.roundToPx() }
            // scrollTo suspends, so it is launched in the composition scope and the gesture code
            // does not wait for it. runAutoScroll below wraps ScrollToItemEffect in
            // coroutineScope, so when drawTimelineBody's effect is cancelled, the effect's work is
            // cancelled too.
            scope.launch { scrollState.scrollTo(px) }
        }
    }
}

/** Scrolls towards the drag's edge while a block is dragged there ([direction] None stops it). */
suspend fun runAutoScroll(
    scrollState: ScrollState,
    density: Density,
    direction: MutableState<DragAnchorMode>,
    trackOffset: State<Dp>,
) = coroutineScope { ScrollToItemEffect(scrollState, density, direction, trackOffset).invoke(this) }
