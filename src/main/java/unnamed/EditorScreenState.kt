package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow

/** What the editor's bottom sheet shows; the ordinal is modifyBlockBody's mode. */
enum class EditorTool {
    Tools,
    Options,
    TrackVolume,
    Pitch,
    Volume,
    None,
    Speed,
}

/** The bottom sheet's state (= ToolPanelState, SegmentEditState): the tool shown and the values it edits. */
class ModifyBlockState {
    val mode = mutableStateOf(EditorTool.Tools)
    val choices = mutableStateOf<List<Any?>>(emptyList())
    var currentValue: Number? = null
    var label: String = ""
    val offsetState = mutableFloatStateOf(0f)
    var savedOffset = 0f
    val levelState = mutableFloatStateOf(1f)
    var savedLevel = 1f

    /** The values FloatValueLambda writes: the block's volume (levelState), pitch (offsetState) and speed. */
    val volume: MutableFloatState get() = levelState
    val pitch: MutableFloatState get() = offsetState
    val stretch = mutableFloatStateOf(1f)

    fun currentMode(): EditorTool = mode.value

    val selectedTool: EditorTool
        get() = mode.value

    // EditSession: the selected block (set when it is tapped) and where its edits go (EditCommandHandler).
    var blockId: String? = null
    var editHandler: ((Any, Any, Any) -> Unit)? = null
    var savedStretch = 1f

    /** The value that the edit applies (a speed). */
    var pendingValue = 1f

    /** An edit of the selected block from the timeline's events: a speed, as an undoable change from the speed it had. */
    fun applyEdit(preset: Any?, kind: EditKind?, path: String) {
        val id = blockId ?: return
        if (preset !is SpeedPreset) return
        val change = ChangeSummaryItem(arrayListOf(ClipChange(id, savedStretch.toDouble())), arrayListOf(ClipChange(id, pendingValue.toDouble())), 1)
        editHandler?.invoke(ApplyStrategy.UpdateAndApply, change, false)
        savedStretch = pendingValue
    }
}

/** The recording panel (= RecordingState): shown or not, and whether it is moving. */
class PanelState(visible: Boolean) {
    val visible = mutableStateOf(visible)
    private val moving = mutableStateOf(0)

    /** Driven by the recorder (PanelBindEffect); the countdown by the recording panel. */
    val recording = mutableStateOf(false)
    val countingDown = mutableStateOf(false)

    fun isRecording(): Boolean = recording.value

    fun isCountingDown(): Boolean = countingDown.value

    fun isOpening(): Boolean = moving.value > 0

    fun isClosing(): Boolean = moving.value < 0

    fun show(show: Boolean) {
        visible.value = show
    }

    /** Whether the panel shows, each time it changes (RefreshAudioCoroutine). */
    val updates: Flow<Boolean> get() = snapshotFlow { visible.value }
}

@Composable
fun rememberRecordingState(visible: Boolean): PanelState = PanelComposables.rememberPanelState(visible)

object PanelComposables {
    @Composable
    fun rememberPanelState(visible: Boolean): PanelState = remember { PanelState(visible) }

    /** The recording panel (DurationField) on the editor's view model; its check button closes it. */
    @Composable
    fun panel(modifier: Modifier, panelState: PanelState) {
        val state = rememberDurationState()
        state.viewModel = viewModel<AudioEditorViewModel>(LocalContext.current as ViewModelStoreOwner)
        state.onSubmit = { panelState.show(false) }
        LaunchedEffect(state.isCountingDown) { panelState.countingDown.value = state.isCountingDown }
        DurationField(modifier, state)
    }
}

/** The file picker's pending callback (EditorStatus.initial: none). */
typealias EditorStatusState = androidx.compose.runtime.MutableState<Any?>

/** What the file picker last gave: nothing yet, or a picked uri. */
object EditorStatus {
    val initial: Any? = null
}

/** A coroutine scope that lives while it is remembered. */
class ScopeHolder(val scope: CoroutineScope) : RememberObserver {
    override fun onRemembered() {}

    override fun onForgotten() = scope.cancel()

    override fun onAbandoned() = scope.cancel()
}

fun MutableFloatState.update(value: Float) {
    floatValue = value
}
