package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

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
}

@Composable
fun rememberRecordingState(visible: Boolean): PanelState = PanelComposables.rememberPanelState(visible)

object PanelComposables {
    @Composable
    fun rememberPanelState(visible: Boolean): PanelState = remember { PanelState(visible) }

    /** The recording panel over the sheet, closed by its button. */
    @Composable
    fun panel(modifier: Modifier, panelState: PanelState) {
        Box(modifier) {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                AppText("Record", style = AppTheme.typography.title)
            }
            IconButton(onClick = { panelState.show(false) }, modifier = Modifier.align(Alignment.TopEnd)) {
                Icon(Icons.Default.Close, contentDescription = null)
            }
        }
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
