package unnamed

import android.net.Uri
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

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
 * This color is used for blocks flagged as non-speaker, whatever their speaker index.
 */
val fallbackColor = Color(0xFF55586F)

@Composable
fun drawTrackSection(modifier: Modifier = Modifier, trackHeight: Float, state: TimelineState) {
    // With no BGM clips the row shows a placeholder instead of a track, and tapping it asks for a
    // BGM selection.
    if (state.clips.isEmpty()) {
        Box(
            modifier = modifier
                .background(
                    color = Colors.current.surface,
                    shape = RoundedCornerShape(8.dp)
                )
        ) {
            Box(modifier = Modifier.padding(start = trackHeight.dp))
            ShowPlaceholder(
                Modifier.fillMaxHeight().padding(start = 8.dp),
                stringResource(2131887109),
                { state.requestTrackSelection(TrackType.BGM, true) }
            )
        }
    } else {
        drawTrack(
            modifier = modifier,
            trackHeight = trackHeight,
            state = state,
            trackType = TrackType.BGM
        )
    }
}

@Composable
fun drawSegments(
    modifier: Modifier = Modifier,
    trackHeight: Float,
    blockList: SnapshotStateList<TimelineBlock>,
    selectedIndex: Int = -1,
    trackType: TrackType,
    isSelected: Boolean = true,
    density: Float,
    pixelsPerSecond: Float,
    viewStart: Int = 0,
    viewEnd: Int = 0,
    colorsMap: Map<String, Long> = emptyMap(),
    pair: Pair<TrackType, TimelineBlock>? = null,
    onDragStart: (Int) -> Unit = {},
    onBodyDrag: (Int, Float, Float, Float, Float) -> Unit = { _, _, _, _, _ -> },
    onSpeedChange: (Int, Float, Float) -> Unit = { _, _, _ -> },
    onTap: (Int) -> Unit = {}
) {
    // This is remembered per track type. BGM uses a translucent version of its color.
    val fallback = remember(trackType) {
        when (trackType) {
            TrackType.BGM -> TrackType.BGM.color.copy(alpha = 0.2f)
            TrackType.TTS -> TrackType.TTS.color
            TrackType.Record -> TrackType.Record.color
            else -> TrackType.Speech.color
        }
    }

    // Block of the clip under the playhead, only when it belongs to this track
    val selectedBlock = remember(pair, isSelected) {
        derivedStateOf {
            if (isSelected && pair != null && pair.first == trackType) pair.second else null
        }
    }

    // This is computed once from the visible window, so every segment header and body gets the
    // same width. For example, a window of 0..10 with 50 and 2 gives 10 * 50 / 2 = 250.
    val segmentWidth = (viewEnd - viewStart) * pixelsPerSecond / density

    Box(modifier = modifier) {
        Box(modifier = Modifier.padding(start = trackHeight.dp))
        blockList.forEachIndexed { index, block ->
            val start = block.range.first
            val end = block.range.last

            // This skips blocks entirely outside the visible window. Range ends are inclusive, so
            // a block whose last equals viewStart is still drawn.
            if (viewStart > end || viewEnd < start) {
                return@forEachIndexed
            }

            // The selected block is raised above its neighbours so overlapping segments do not
            // hide it.
            val isActive = selectedIndex == index
            val color = if (block.isNonSpeaker) {
                fallbackColor
            } else {
                // getOrNull means a speaker index that is negative or past the ten palette entries
                // uses the track color instead of throwing.
                trackPalette.getOrNull(block.speakerIndex) ?: fallback
            }

            val interaction = block.range
            val isClickable = trackType != TrackType.BGM && isSelected

            val selected = selectedIndex == index
            // Blocks are matched by text, not index, so every block whose text equals the playhead
            // block's text is marked as editing.
            val isEditing = selectedBlock.value?.text == block.text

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

@Composable
fun drawTrack(
    modifier: Modifier = Modifier,
    trackHeight: Float,
    state: TimelineState,
    trackType: TrackType,
    kind: ExportAction = ExportAction.None,
    onSelect: (ExportAction) -> Unit = {}
) {
    val density = LocalDensity.current
    val pixelsPerSecond = state.pixelsPerSecond.value
    val padding = state.padding
    // This maps the track type to its clip list. Any other type gets an empty list that is
    // remembered, so the same empty list is reused on each recomposition and nothing is drawn.
    val trackItems = remember(trackType) {
        when (trackType) {
            TrackType.BGM -> state.clips
            TrackType.Speech -> state.speechClips
            TrackType.TTS -> state.ttsClips
            TrackType.Record -> state.recordClips
            else -> mutableStateListOf()
        }
    }
    val activeIndex = state.selectedTrack.value
    // The selection index only applies to the track that owns the selection. Other tracks get -1,
    // which matches no index.
    val selectedIndex = if (trackType == activeIndex) state.selectedIndex.value else -1
    drawSegments(
        modifier = modifier.background(Colors.current.surface, RoundedCornerShape(8.dp)),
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
        onSpeedChange = { index, newStart, newEnd ->
            state.resizeBlock(trackType, index, newStart, newEnd)
            onSelect(ExportAction.None)
        },
        onTap = { index -> state.openBlock(index) }
    )
}

@Composable
fun drawTimeRuler(modifier: Modifier = Modifier, timelineState: TimelineState, durationMs: Long = 0L) {
    val density = LocalDensity.current
    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // constraints.maxWidth is in pixels, not dp.
            TimeRulerTicks(timelineState, durationMs, density, constraints.maxWidth)
        }
    }
}

@Composable
fun drawTimelineBody(
    modifier: Modifier = Modifier,
    trackHeight: Float = 0f,
    state: TimelineState,
    dirState: ScrollState
) {
    val density = LocalDensity.current
    val pixelsPerSecond = state.pixelsPerSecond.value
    val padding = state.padding
    val autoScrollDirection = remember { mutableStateOf(ExportAction.None) }
    // This is recomputed when the trim start, zoom or padding changes.
    val trackOffset = remember(state.trimStart.value, pixelsPerSecond, padding) {
        derivedStateOf { state.trackOffset(pixelsPerSecond, padding) }
    }
    // Keying on the direction cancels the running auto-scroll whenever the direction changes and
    // starts a new one for the new value.
    LaunchedEffect(autoScrollDirection.value) {
        runAutoScroll(dirState, density, autoScrollDirection, trackOffset)
    }
    // When a drag ends, auto-scroll is reset to None, which in turn restarts the effect above with
    // no direction.
    LaunchedEffect(state.dragIndex.value) {
        if (state.dragIndex.value == null) {
            autoScrollDirection.value = ExportAction.None
        }
    }

    Box(
        modifier = modifier
            .padding(top = 12.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Column(
            modifier = Modifier.padding(horizontal = trackHeight.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The BGM and video rows are always drawn, with a placeholder when empty. Speech, TTS
            // and record rows appear only when their list is non-empty.
            drawTrackSection(Modifier.height(32.dp), trackOffset.value.value, state)
            drawThumbnail(Modifier.height(32.dp), trackOffset.value.value, state)
            val speechClips = state.speechClips
            if (speechClips.isNotEmpty()) {
                drawTrack(
                    Modifier.height(40.dp),
                    trackOffset.value.value,
                    state,
                    TrackType.Speech,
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
                    TrackType.TTS,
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
                    TrackType.Record,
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
            // Icons must match the track rows in order, height and 4dp spacing. That means BGM and
            // Video at 32dp, then one 40dp icon for each non-empty clip list. If a row's condition
            // changes without the same change here, the icons drift off their rows.
            for (type in TrackType.entries) {
                when (type) {
                    TrackType.BGM -> {
                        drawIconButton(
                            Modifier.width(40.dp).size(32.dp),
                            if (state.muteState().bgm) type.muteIcon else type.icon,
                            { state.toggleMute(TrackType.BGM) }
                        )
                    }
                    TrackType.Video -> {
                        // The video row has no mute toggle, so this button keeps the default no-op
                        // click.
                        drawIconButton(Modifier.width(40.dp).size(32.dp), type.icon)
                    }
                    TrackType.Speech -> {
                        if (state.speechClips.isNotEmpty()) {
                            drawIconButton(
                                Modifier.size(40.dp),
                                if (state.muteState().speech) type.muteIcon else type.icon,
                                { state.toggleMute(TrackType.Speech) }
                            )
                        }
                    }
                    TrackType.TTS -> {
                        if (state.ttsClips.isNotEmpty()) {
                            drawIconButton(
                                Modifier.size(40.dp),
                                if (state.muteState().tts) type.muteIcon else type.icon,
                                { state.toggleMute(TrackType.TTS) }
                            )
                        }
                    }
                    TrackType.Record -> {
                        if (state.recordClips.isNotEmpty()) {
                            drawIconButton(
                                Modifier.size(40.dp),
                                if (state.muteState().record) type.muteIcon else type.icon,
                                { state.toggleMute(TrackType.Record) }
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

@Composable
fun drawIconButton(modifier: Modifier = Modifier, icon: Int, onClick: () -> Unit = {}) {
    IconButton(
        onClick = onClick,
        modifier = modifier
    ) {
        Icon(painter = painterResource(icon), contentDescription = null)
    }
}

@Composable
fun drawThumbnail(modifier: Modifier = Modifier, trackHeight: Float, state: TimelineState) {
    val clip = state.hoveredClip.value
    if (clip != null) {
        Box(
            modifier = modifier
                .background(Colors.current.surface, RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp))
        ) {
            Box(modifier = Modifier.padding(start = trackHeight.dp))
            val range = clip.range
            // The viewport is clamped into the clip range and made relative to the clip start. For
            // example, range 100..500 and viewport 50..300 give 0..200. The flag is true when the
            // viewport runs past the clip end.
            ThumbnailImage(
                Modifier.fillMaxHeight(),
                state.getViewportStart().coerceIn(range) - range.first,
                state.getViewportEnd().coerceIn(range) - range.first,
                state.getViewportEnd() > range.last,
                state.pixelsPerSecond.value,
                state.padding,
                Uri.parse(clip.path)
            )
        }
    } else {
        Box(modifier = modifier.background(Colors.current.surface, RoundedCornerShape(8.dp))) {
            Box(modifier = Modifier.padding(start = trackHeight.dp))
            ShowPlaceholder(
                Modifier.fillMaxHeight().padding(start = 8.dp),
                stringResource(2131887255),
                { state.requestTrackSelection(TrackType.Video, true) }
            )
        }
    }
}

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

    LaunchedEffect(scrollState.value) {
        state.onScrollChanged(density, isDragging, scrollState, isUserScrolling, isAutoScrolling)
    }
    LaunchedEffect(durationMs) {
        state.onPositionChanged(density, isAutoScrolling, durationMs, scrollState, isUserScrolling)
    }
    // The viewport is recalculated when the height, zoom or padding changes.
    LaunchedEffect(height.dp, state.pixelsPerSecond.value, state.padding.dp) {
        state.onViewportChanged(height)
    }
    // This runs once while the container stays in composition.
    LaunchedEffect(Unit) {
        state.observeScroll(density, scrollState)
    }
    // The preview is rebuilt whenever any track's preview or the hovered clip changes.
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
        // Horizontal scrolling is turned off while a block is being dragged, so the drag gesture
        // and the scroll do not both move the view.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .horizontalScroll(scrollState, enabled = !isDragging.value)
                .pointerInput(Unit) {
                    // Keyed on Unit, the gesture handler is not restarted on recomposition. It
                    // keeps the density, scope and scroll state from when it started.
                    handleTimelineGestures(isDragging, state, density, scope, scrollState)
                }
        ) {
            // Half of the viewport width keeps the timeline start/end centered under the playhead
            val halfWidth = height / 2
            TimelineRuler(Modifier.padding(horizontal = halfWidth.dp), state)
            drawTimelineBody(Modifier, halfWidth, state, scrollState)
        }
        // The playhead is placed after the scrolling column, so it is drawn on top and stays fixed
        // while the content scrolls.
        PlayheadLine(Modifier.fillMaxWidth(), state)
    }
}
