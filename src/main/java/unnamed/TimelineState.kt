package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import kotlin.ranges.IntRange
import unnamed.DefaultSpeaker
import unnamed.TrackType2

/**
 * Timeline view state: zoom, playhead, clip lists per track, and the selection (track plus index),
 * with event flows for collectors.
 */
class TimelineState(
    val scrollState: ScrollState
) {
    // ================
    // Zoom scale (px/sec)
    // ================
    val pixelsPerSecond = mutableFloatStateOf(1000f)

    // ========= viewport / scroll =========
    val scrollOffset = mutableIntStateOf(0)

    // ========== viewport 메트릭 ==========
    private val padding           = mutableStateOf(DefaultTimelinePadding)
    private val colors            = mutableStateOf(TimelineColors.Default)

    // =========[ timeline data model ]==============
    val clips = TimelineBlockList()
    val hoveredClip = mutableStateOf<TimelineBlock?>(null)
    val speechClips = TimelineBlockList()
    val ttsClips = TimelineBlockList()
    val recordClips = TimelineBlockList()

    // ========= thumbnail =============
    val thumbnailCache = mutableMapOf<Pair<String, Int>, ImageBitmap?>()

    // === Playhead (center line)
    val playheadPosition: MutableIntState = mutableIntStateOf(0)


    // --- 클립 탭 이벤트
    private val _tapEvents = MutableSharedFlow<TimelineBlockTapEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * One-slot buffer with DROP_OLDEST means tryEmit never fails; a slow collector only sees the
     * latest event.
     */
    val tapEvents: SharedFlow<TimelineBlockTapEvent> = _tapEvents
    // --- 클립 드래그 이벤트 (+ 선택 상태 holder)
    private val _dragEvents = MutableSharedFlow<DragEvent>(replay = 0) // 버퍼 두지 않음
    val dragEvents: SharedFlow<DragEvent> = _dragEvents

    val selectedTrack = mutableStateOf<TrackType2?>(null)   // 선택된 트랙
    /**
     * -1 means no selection. getOrNull then yields null, so the emitters and setters do nothing.
     */
    val selectedIndex = mutableIntStateOf(-1)              // 선택된 인덱스
    val enabled = mutableStateOf(false)


    private val _gestureEvents = MutableSharedFlow<TimelineGestureEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    final val gestureEventFlow = _gestureEvents

    private val _scrollEvents = MutableSharedFlow<ScrollEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    final val scrollEventFlow = _scrollEvents

    private val _trackEvents = MutableSharedFlow<TrackEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val trackEventFlow = _trackEvents

    // --- Edits of the selected block, for the collector that applies them (ProcessSuspendLambda)
    private val _events = MutableSharedFlow<TimelineEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val dispatcher: SharedFlow<TimelineEvent> = _events

    fun dispatch(event: TimelineEvent) {
        _events.tryEmit(event)
    }

    var pendingScroll: Int = 0

    fun setPadding(value: Float) { padding.value = value.dp }

    var viewWidth: Int = 0

    /**
     * Clear and refill run together on the main thread, so main-thread readers never see the list
     * emptied between the two steps.
     */
    suspend fun replaceSegments(newSegments: ArrayList<TimelineBlock>) {
        withContext(Dispatchers.Main) {
            clips.clear()
            clips.addAll(newSegments)
        }
    }


    fun clearSelection() {
        selectedTrack.value = null
        selectedIndex.intValue = -1
        // Sent with tryEmit, so a pending scroll event may be dropped for this one.
        _scrollEvents.tryEmit(SelectionCleared)
    }

    /**
     * Tracks are searched in the order Speech, TTS, Record, and the first hit wins. Both range
     * ends are inclusive, and non-speaker blocks never match.
     */
    fun findClipAtPlayhead(): Pair<TrackType2, TimelineBlock>? {
        val ph = getPlayhead()
        (speechClips.firstOrNull { ph >= it.range.first && ph <= it.range.last && !it.isNonSpeaker }?.let { return TrackType2.Speech to it })
        (ttsClips.firstOrNull { ph >= it.range.first && ph <= it.range.last && !it.isNonSpeaker }?.let { return TrackType2.TTS to it })
        (recordClips.firstOrNull { ph >= it.range.first && ph <= it.range.last && !it.isNonSpeaker }?.let { return TrackType2.Record to it })
        return null
    }

    /**
     * Null when the track has no clips.
     */
    fun getSpeechEnd(): Int? = speechClips.maxOfOrNull { it.range.last }
    fun getRecordEnd(): Int? = recordClips.maxOfOrNull { it.range.last }


    /**
     * Latest range.last over the video clips, or null when there are none.
     */
    fun getClipsEnd(): Int? {
        var end: Int? = null
        clips.forEach {
            val e = it.range.last
            val current = end
            if (current == null || e > current) end = e
        }
        return end
    }

    fun getPlayhead(): Int = playheadPosition.intValue
    fun getPixelsPerSecond(): Float = pixelsPerSecond.floatValue

    /**
     * The viewport is centred on the playhead. For example, playhead 5000 and viewWidth 1001 give
     * 4500..5500, because integer division drops the odd unit.
     */
    fun getViewportStart(): Int = playheadPosition.intValue - viewWidth / 2
    fun getViewportEnd(): Int = playheadPosition.intValue + viewWidth / 2

    /**
     * Video maps to clips. With no track selected this returns null.
     */
    fun getActiveClips(): TimelineBlockList? = when (selectedTrack.value) {
        TrackType2.Video -> clips
        TrackType2.BGM -> clips
        TrackType2.Speech -> speechClips
        TrackType2.TTS -> ttsClips
        TrackType2.Record -> recordClips
        else -> null
    }
    fun getPadding(): Float = padding.value.value
    fun getColors(): TimelineColors = colors.value

    fun emitBlockEvent() {
        val list = getActiveClips() ?: return
        list.getOrNull(selectedIndex.intValue)?.let { block ->
            _gestureEvents.tryEmit(TimelineGestureStart(block))
        }
    }

    // ---------- DRAG EVENT EMITTERS ----------

    fun emitLeftHandleDrag(dx: Float, strategy: DragStrategy) {
        val list = getActiveClips() ?: return
        val block = list.getOrNull(selectedIndex.intValue) ?: return
        _gestureEvents.tryEmit(LeftHandleDrag(block, dx, strategy))
    }

    fun emitRightHandleDrag(dx: Float, strategy: DragStrategy) {
        val list = getActiveClips() ?: return
        val block = list.getOrNull(selectedIndex.intValue) ?: return
        _gestureEvents.tryEmit(RightHandleDrag(block, dx, strategy))
    }

    fun emitBodyDrag(dx: Float, strategy: DragStrategy) {
        val list = getActiveClips() ?: return
        val block = list.getOrNull(selectedIndex.intValue) ?: return
        _gestureEvents.tryEmit(BodyDrag(block, dx, strategy))
    }


    /** The BGM and video rows ask for a file to pick; the other rows turn on or off. */
    fun requestTrackSelection(track: TrackType2, selected: Boolean) {
        _trackEvents.tryEmit(
            when (track) {
                TrackType2.BGM -> AudioPickEvent
                TrackType2.Video -> VideoPickEvent
                else -> TrackFlagEvent(track, selected)
            }
        )
    }

    // --- 현재 선택된 블록의 피치 갱신
    fun setSelectedPitch(value: Float) {
        val list = getActiveClips() ?: return
        list.getOrNull(selectedIndex.intValue)?.let { it.pitch = value }
    }

    // --- 배속 변경(시작 고정, 길이를 배속 비율로 재계산)
    fun stretchSelectedSegment(newSpeed: Float) {
        val list = getActiveClips() ?: return
        val idx = selectedIndex.intValue

        val block = list.getOrNull(idx) ?: return
        val curSpeed = block.speed
        val startMs = block.range.first
        val endMs   = block.range.last
        val durMs   = endMs - startMs
        val newDur  = (durMs * curSpeed / newSpeed).toInt()
        list[idx] = TimelineBlock.copyWithRange(block, IntRange(startMs, startMs + newDur), newSpeed)
    }


    // --- 볼륨 변경
    fun setSelectedVolume(value: Float) {
        val list = getActiveClips() ?: return
        list.getOrNull(selectedIndex.intValue)?.let { it.volume = value }
    }

    fun getTtsEnd(): Int? = ttsClips.maxOfOrNull { it.range.last }

    /**
     * Only Speech, TTS and Record are rebuilt. Other track types are ignored.
     */
    fun updateSegments(
        segments: List<TrackItem>,
        track: TrackType2
    ) {
        val target: TimelineBlockList? = when (track) {
            TrackType2.Speech -> speechClips
            TrackType2.TTS    -> ttsClips
            TrackType2.Record -> recordClips
            else -> null // 그 외 트랙은 무시
        }
        if (target == null) return

        // 1) 업데이트 전에 "선택 블록"의 ID를 스냅샷
        val prevSelectedId = if (selectedTrack.value == track) {
            // The id is taken before clear(), because after replacement the same index may point
            // at a different block.
            target.getOrNull(selectedIndex.intValue)?.blockId
        } else null

        // 2) 교체
        target.clear()
        segments.forEach { ui ->

            val sentence = ui.clip.sentence

            val blockItem = TimelineBlock(
                blockId = ui.clip.clipId,
                range = IntRange(
                    start = (ui.clip.playRange.start).inWholeMilliseconds.toInt(),
                    endInclusive = (ui.clip.playRange.endExclusive).inWholeMilliseconds.toInt()
                ),
                speaker = ui.speaker,
                isNonSpeaker = ui.speaker is DefaultSpeaker,
                text = sentence.text,
                speed = ui.clip.speed.toFloat(),
                volume = ui.clip.volume.toFloat(),
                pitch = ui.clip.pitch.toFloat(),
                track = track,
                speakerIndex = ui.speakerIndex,
                sentenceId = sentence.id,
                isTranscribeFail = sentence.transcribing == false,
                isTranscribing = sentence.isTranscribing(),
                path = ui.clip.file.absolutePath
            )

            target.add(blockItem)
        }

        // 3) 선택 복원 or 해제
        if (prevSelectedId != null) {
            // Matching is by blockId, not position. Nothing is emitted when the selection was on
            // another track.
            val restored = target.firstOrNull { it.blockId == prevSelectedId }
            if (restored != null) {
                // 같은 id의 블록이 새 리스트에 있으면 그 블록으로 선택 이벤트를 다시 방출
                selectedIndex.intValue = target.indexOfFirst { it.blockId == prevSelectedId }
                _scrollEvents.tryEmit(SelectionChanged(restored))
            } else {
                // 같은 id가 이 트랙에 없으면 선택 해제
                clearSelection()
            }
        }
    }

    // ---- read by the timeline rows (TimelineUi) ----

    val mute = mutableStateOf(MuteState())

    /** Index of the block being dragged on the selected track; null when no drag runs. */
    val dragIndex = mutableStateOf<Int?>(null)

    fun muteState(): MuteState = mute.value

    fun toggleMute(track: TrackType2) {
        val m = mute.value
        mute.value = when (track) {
            TrackType2.BGM -> m.copy(bgm = !m.bgm)
            TrackType2.Speech -> m.copy(speech = !m.speech)
            TrackType2.TTS -> m.copy(tts = !m.tts)
            TrackType2.Record -> m.copy(record = !m.record)
            else -> m
        }
    }

    /** Keys that change with a row's blocks, so an effect keyed on them reruns. */
    fun previewBgm(): List<TimelineBlock> = clips.toList()
    fun previewSpeech(): List<TimelineBlock> = speechClips.toList()
    fun previewTts(): List<TimelineBlock> = ttsClips.toList()
    fun previewRecord(): List<TimelineBlock> = recordClips.toList()

    /** Sets the timeline length (scrollOffset, ms) from the rows' ends. */
    suspend fun refreshPreview() = coroutineScope { TimeoutUpdateLambda(this@TimelineState).invoke(this) }

    /**
     * Width of the whole timeline: scrollOffset ms at [pixelsPerSecond] ms per [padding] dp. For example
     * 60000 ms at 1000 and 50 gives 3000 dp.
     */
    fun trackOffset(pixelsPerSecond: Float, padding: Float): Dp = (scrollOffset.intValue / pixelsPerSecond * padding).dp

    /** The visible width, [widthDp] dp, as milliseconds. */
    fun onViewportChanged(widthDp: Float) {
        viewWidth = (widthDp * getPixelsPerSecond() / getPadding()).toInt()
    }

    /**
     * A scroll puts the time under the centre line on the playhead. A scroll that the player made
     * ([isSeeking]) is taken as is; one that the user made asks the player to seek ([seekRequested]).
     */
    fun onScrollChanged(
        density: Density,
        isDragging: MutableState<Boolean>,
        scrollState: ScrollState,
        isSeeking: MutableState<Boolean>,
        seekRequested: MutableState<Boolean>,
    ) {
        val dp = with(density) { scrollState.value.toDp().value }
        playheadPosition.intValue = (dp * getPixelsPerSecond() / getPadding()).toInt()
        if (isSeeking.value) {
            isSeeking.value = false
        } else if (!isDragging.value) {
            seekRequested.value = true
        }
    }

    /** Follows the player's position [positionMs] with the scroll. */
    suspend fun onPositionChanged(
        density: Density,
        seekRequested: MutableState<Boolean>,
        positionMs: Long,
        scrollState: ScrollState,
        isSeeking: MutableState<Boolean>,
    ) = coroutineScope {
        TrackSeekLambda(density, seekRequested, positionMs, this@TimelineState, scrollState, isSeeking).invoke(this)
    }

    /** A newly selected block is scrolled under the centre line. */
    suspend fun observeScroll(density: Density, scrollState: ScrollState) {
        scrollEventFlow.collect { event ->
            if (event is SelectionChanged) {
                val px = with(density) { (event.block.range.first * getPadding() / getPixelsPerSecond()).dp.roundToPx() }
                scrollState.animateScrollTo(px)
            }
        }
    }

    /** Selects the block that a drag starts on. */
    fun selectBlock(track: TrackType2, index: Int) {
        selectedTrack.value = track
        selectedIndex.intValue = index
        dragIndex.value = index
        emitBlockEvent()
    }

    /** Opens the block at [index] of the selected row (its edit sheet listens to tapEvents). */
    fun openBlock(index: Int) {
        val list = getActiveClips() ?: return
        val block = list.getOrNull(index) ?: return
        selectedIndex.intValue = index
        _tapEvents.tryEmit(TimelineBlockTapEvent(selectedTrack.value!!, index, block))
    }

    /**
     * Moves the dragged block by [dragPx] and starts auto-scroll ([onSelect]) while the pointer is within
     * 40 dp of a viewport edge. The block never starts before 0.
     */
    fun dragBlock(
        list: TimelineBlockList,
        track: TrackType2,
        index: Int,
        dragPx: Float,
        pointerX: Float,
        viewportStart: Float,
        viewportEnd: Float,
        kind: DragAnchorMode,
        density: Density,
        padding: Float,
        pixelsPerSecond: Float,
        onSelect: (DragAnchorMode) -> Unit,
    ) {
        val block = list.getOrNull(index) ?: return
        val deltaMs = (dragPx / density.density * pixelsPerSecond / padding).toInt()
        val start = (block.range.first + deltaMs).coerceAtLeast(0)
        list[index] = TimelineBlock.copyWithRange(block, start..start + (block.range.last - block.range.first), block.speed)
        val edge = 40 * density.density
        val direction = when {
            pointerX > viewportEnd - edge -> DragAnchorMode.CenterToEnd
            pointerX < viewportStart + edge -> DragAnchorMode.CenterToStart
            else -> DragAnchorMode.None
        }
        if (direction != kind) onSelect(direction)
    }

    /** The drag of the selected row's block at [index] has ended: its place goes to the drag collectors. */
    suspend fun endDrag(index: Int) {
        val track = selectedTrack.value ?: return
        val block = getActiveClips()?.getOrNull(index) ?: return
        dragIndex.value = null
        _dragEvents.emit(DragEvent(track, index, block))
    }

    /** Gives the block at [index] the range [newStart]..[newEnd] ms; its speed scales with the length. */
    fun resizeBlock(track: TrackType2, index: Int, newStart: Float, newEnd: Float) {
        selectedTrack.value = track
        selectedIndex.intValue = index
        dragIndex.value = null
        val list = getActiveClips() ?: return
        val block = list.getOrNull(index) ?: return
        val length = block.range.last - block.range.first
        val newLength = (newEnd - newStart).toInt()
        val speed = if (newLength != length && newLength > 0) block.speed * length / newLength else block.speed
        list[index] = TimelineBlock.copyWithRange(block, newStart.toInt()..newEnd.toInt(), speed)
    }
}

/** The rows' mute buttons. */
data class MuteState(
    val bgm: Boolean = false,
    val speech: Boolean = false,
    val tts: Boolean = false,
    val record: Boolean = false,
)
