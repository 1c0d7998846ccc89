package unnamed

import android.net.Uri

// The editor screen's callbacks (modifyBlockBody's and editorScreen's): the tool picker, the sheets' values, the
// picked file.

/** The tools that the editor's picker offers. */
enum class PickerTool {
    TextToSpeech,
    Record,
}

/**
 * A picked tool: text to speech opens its page ([onEvent]), recording opens the recording panel once the microphone may
 * be used ([launcher]). A picked export option goes to the video ([onFirst]) or audio ([onSecond]) export.
 */
class PickerLambda(
    private val launcher: ContextAction,
    private val timeline: TimelineState,
    private val onEvent: () -> Unit,
    private val panel: PanelState,
    private val onFirst: Function2<Any, Any, Unit>,
    private val onSecond: Function2<Any, Any, Unit>,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(picked: Any?) {
        when (picked) {
            PickerTool.TextToSpeech -> onEvent()
            PickerTool.Record -> if (launcher()) {
                timeline.clearSelection()
                panel.show(true)
            }
            is EncodeParams -> onFirst(picked, 1f)
            is MimeTypeEnum -> onSecond(picked, 1f)
        }
    }
}

/**
 * A choice of the option list: a block tool opens its sheet; video export options go to [onFirst], audio ones to
 * [onSecond], and the editor's tools come back.
 */
class OptionSelectLambda(
    private val state: ModifyBlockState,
    private val timeline: TimelineState,
    private val context: android.content.Context,
    private val onFirst: Function2<Any, Any, Unit>,
    private val onSecond: Function2<Any, Any, Unit>,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(choice: Any?) {
        when (choice) {
            is EditorTool -> return run { state.mode.value = choice }
            is EncodeParams -> onFirst(choice, 1f)
            is MimeTypeEnum -> onSecond(choice, 1f)
        }
        state.mode.value = EditorTool.Tools
    }
}

/** Kind 0: the option list is dismissed; kind 1: a tap on the timeline's free area. Both end the block selection. */
class TimelineLambda(private val timeline: TimelineState, private val kind: Int) : () -> Unit {
    override fun invoke() = timeline.clearSelection()
}

/**
 * A sheet's new value ([kind] as FloatValueLambda's: 0 the volume, 1 the BGM's track volume, 2 the pitch): shown on the
 * timeline and given to the project through [content] (EditCommandHandler) as an undoable change from the value before
 * it (savedLevel, currentValue or savedOffset, which start at [initial], the value when the sheet opened); [onChange]
 * then runs.
 */
class ValueChangeLambda(
    private val content: Function3<Any, Any, Any, Unit>,
    private val state: ModifyBlockState,
    private val initial: Float,
    private val timeline: TimelineState,
    private val onChange: () -> Unit,
    private val kind: Int,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        FloatValueLambda(state, timeline, kind).invoke(value)
        val block = timeline.getActiveClips()?.getOrNull(timeline.selectedIndex.intValue)
        if (block != null) {
            val old = when (kind) {
                0 -> state.savedLevel
                1 -> state.currentValue?.toFloat() ?: initial
                else -> state.savedOffset
            }
            // The clip editor's kinds: 2 the volume, 3 the BGM's track volume, 0 the pitch.
            val change = ChangeSummaryItem(
                arrayListOf(ClipChange(block.blockId, old.toDouble())), arrayListOf(ClipChange(block.blockId, value.toDouble())), arrayOf(2, 3, 0)[kind]
            )
            content(ApplyStrategy.UpdateAndApply, change, false)
            when (kind) {
                0 -> state.savedLevel = value
                1 -> state.currentValue = value
                else -> state.savedOffset = value
            }
        }
        onChange()
    }
}

/**
 * The sheet's reset shows the value it had when it opened (the sheet then gives it to the project). Kind 0 is the
 * pitch, 1 the volume, 2 the track volume.
 */
class ResetLambda(private val initial: Float, private val kind: Int, private val state: ModifyBlockState, private val timeline: TimelineState) :
    () -> Unit {
    override fun invoke() {
        FloatValueLambda(state, timeline, if (kind == 0) 2 else 0).invoke(initial)
    }
}

/** Runs the action given (the sheet's dismiss). */
class InvokeLambda(private val action: () -> Unit, private val kind: Int) : () -> Unit {
    override fun invoke() = action()
}

/** Before a sheet's value applies, playback pauses, so the edit is heard from where it stands. */
class ApplyLambda(private val kind: Int, private val state: ModifyBlockState, private val player: PlayerState) : () -> Unit {
    override fun invoke() = player.pause()
}

/** The picker's result goes to whoever asked for it ([status] holds that callback; kind 3). */
class StateCallback(private val status: androidx.compose.runtime.MutableState<Any?>, private val kind: Int) : (Uri?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(uri: Uri?) {
        if (uri != null) (status.value as? (Uri) -> Unit)?.invoke(uri)
    }
}

/** The editor's audio export ([mimeType]): the clips of [clipIds] with the BGM at [musicVolume], reported as task [taskId]. */
class ExportTask(
    private val state: PlayerState,
    private val viewModel: AudioEditorViewModel,
    private val context: android.content.Context,
    private val mimeType: MimeTypeEnum,
    private val clipIds: List<String>,
    private val musicVolume: Float,
    private val taskId: Int,
    continuation: Any?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        val items = viewModel.speechTrackItemsFlow.value + viewModel.ttsTrackItemsFlow.value + viewModel.recordTrackItemsFlow.value
        val clips = clipIds.mapNotNull { id -> items.firstOrNull { it.id == id }?.clip }
        viewModel.exportAudio(context, state.videoUri, mimeType, state.bgmPath, clips, musicVolume, taskId)
    }
}
