package unnamed

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import kotlin.ranges.IntRange

/**
 * Timeline view state: zoom, playhead, clip lists per track, and the selection (track plus index),
 * with event flows for collectors.
 */
class TimelineState(
    private val scrollState: ScrollState
) {
    // ================
    // Zoom scale (px/sec)
    // ================
    private val pixelsPerSecond = mutableFloatStateOf(1000f)

    // ========= viewport / scroll =========
    val scrollOffset = mutableIntStateOf(0)

    // ========== viewport 메트릭 ==========
    private val padding           = mutableStateOf(DefaultTimelinePadding)
    private val colors            = mutableStateOf(TimelineColors.Default)

    // =========[ timeline data model ]==============
    private val clips = TimelineBlockList()
    private val hoveredClip = mutableStateOf<TimelineBlock?>(null)
    private val speechClips = TimelineBlockList()
    private val ttsClips = TimelineBlockList()
    private val recordClips = TimelineBlockList()

    // ========= thumbnail =============
    private val thumbnailCache = mutableMapOf<Pair<String, Int>, ImageBitmap?>()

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

    private val selectedTrack = mutableStateOf<TrackType?>(null)   // 선택된 트랙
    /**
     * -1 means no selection. getOrNull then yields null, so the emitters and setters do nothing.
     */
    private val selectedIndex = mutableIntStateOf(-1)              // 선택된 인덱스
    private val enabled = mutableStateOf(false)


    private val _gestureEvents = MutableSharedFlow<TimelineGestureEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    final val gestureEventFlow = _gestureEvents

    private val _scrollEvents = MutableSharedFlow<ScrollEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    final val scrollEventFlow = _scrollEvents

    private val _trackEvents = MutableSharedFlow<TrackFlagEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val trackEventFlow = _trackEvents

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
    fun findClipAtPlayhead(): Pair<TrackType, TimelineBlock>? {
        val ph = getPlayhead()
        (speechClips.firstOrNull { ph >= it.range.first && ph <= it.range.last && !it.isNonSpeaker }?.let { return TrackType.Speech to it })
        (ttsClips.firstOrNull { ph >= it.range.first && ph <= it.range.last && !it.isNonSpeaker }?.let { return TrackType.TTS to it })
        (recordClips.firstOrNull { ph >= it.range.first && ph <= it.range.last && !it.isNonSpeaker }?.let { return TrackType.Record to it })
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
        TrackType.Video -> clips
        TrackType.Speech -> speechClips
        TrackType.TTS -> ttsClips
        TrackType.Record -> recordClips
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


    fun requestTrackSelection(track: TrackType, selected: Boolean) {
        _trackEvents.tryEmit(
            TrackFlagEvent(track, selected)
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

        val block = list[idx]
        val curSpeed = block.speed
        val startMs = block.range.first
        val endMs   = block.range.last
        val durMs   = endMs - startMs
        val newDur  = (durMs * curSpeed / newSpeed).toInt()
        list[idx] = block.copyWithRange(range = IntRange(startMs, startMs + newDur), speed = newSpeed)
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
        track: TrackType
    ) {
        val target: TimelineBlockList? = when (track) {
            TrackType.Speech -> speechClips
            TrackType.TTS    -> ttsClips
            TrackType.Record -> recordClips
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

            val sentence = ui.playable.sentence

            val blockItem = TimelineBlock(
                blockId = ui.playable.clipId,
                range = IntRange(
                    start = (ui.playable.playRange.start).inWholeMilliseconds.toInt(),
                    endInclusive = (ui.playable.playRange.endExclusive).inWholeMilliseconds.toInt()
                ),
                speaker = ui.speaker,
                isNonSpeaker = ui.speaker is SpeakerDefaults,
                text = sentence.text,
                speed = ui.playable.speed.toFloat(),
                volume = ui.playable.volume.toFloat(),
                pitch = ui.playable.pitch.toFloat(),
                track = track,
                speakerIndex = ui.speakerIndex,
                sentenceId = sentence.id,
                isTranscribeFail = sentence.transcriptionSuccess == false,
                isTranscribing = sentence.isTranscribing(),
                path = ui.playable.file.absolutePath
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
                _scrollEvents.tryEmit(SelectionChanged(restored))
            } else {
                // 같은 id가 이 트랙에 없으면 선택 해제
                clearSelection()
            }
        }
    }
}
