package unnamed

import android.content.Context
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import java.util.Locale

// The editor screen's composables: the timeline area, the tool picker, the option list and the value sheets, the
// bottom panel with its navigation, and the playback row.

@Composable
fun rememberTimelineState(): TimelineState {
    val scrollState = rememberScrollState()
    return remember { TimelineState(scrollState) }
}

/** A tap anywhere on the element runs [action]; the tap goes no further. */
fun Modifier.onTap(action: Function0<*>): Modifier = pointerInput(action) { detectTapGestures { action() } }

object OverlayActions {
    /** Takes a tap and does nothing with it. */
    val consume: () -> Unit = {}
}

object TimelineComposables {
    /** The timeline rows over the whole width, following the player's position [positionMs]. */
    @Composable
    fun timeline(modifier: Modifier, state: TimelineState, positionMs: Long) {
        BoxWithConstraints(modifier) {
            drawTimelineContainer(Modifier.fillMaxSize(), state, positionMs, maxWidth.value)
        }
    }
}

object PickerScreens {
    /** The editor's tools: text to speech and recording. */
    @Composable
    fun pickerPanel(modifier: Modifier = Modifier, onPicked: (Any?) -> Unit) {
        Row(
            modifier.fillMaxWidth().background(AppTheme.colors.panelColor).padding(16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            PillButton(text = "Text to speech", onClick = { onPicked(PickerTool.TextToSpeech) })
            PillButton(text = "Record", onClick = { onPicked(PickerTool.Record) })
        }
    }

    /** A list of choices (a block's tools, or export options); [onDismiss] closes it. */
    @Composable
    fun optionList(modifier: Modifier = Modifier, options: List<*>, onSelect: (Any?) -> Unit, onDismiss: () -> Unit) {
        Column(modifier.fillMaxWidth().background(AppTheme.colors.panelColor).padding(8.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = null) }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                for (option in options) {
                    PillButton(text = optionName(option), onClick = { onSelect(option) })
                }
            }
        }
    }

    private fun optionName(option: Any?): String = when (option) {
        EditorTool.TrackVolume -> "Track volume"
        is EditorTool -> option.name
        is EncodeParams -> "${option.size.width} x ${option.size.height}"
        else -> option.toString()
    }
}

/** What a value sheet's content calls with a new value. */
val LocalSheetValueChange = staticCompositionLocalOf<(Float) -> Unit> { {} }

object SheetComposables {
    /** A value sheet: its title and the block's text, the value's control ([content]) and a reset. */
    @Composable
    fun adjustSheet(
        modifier: Modifier = Modifier,
        title: String,
        label: String,
        onChange: (Float) -> Unit,
        onDone: (() -> Unit)? = null,
        onReset: () -> Unit,
        content: @Composable () -> Unit,
    ) {
        Column(modifier.fillMaxWidth().background(AppTheme.colors.panelColor).padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                AppText(title, style = AppTheme.typography.title)
                Spacer(Modifier.weight(1f))
                TextButton(onClick = onReset) { AppText("Reset") }
                if (onDone != null) TextButton(onClick = onDone) { AppText("Done") }
            }
            AppText(label, style = AppTheme.typography.caption, color = AppTheme.colors.textSecondary)
            CompositionLocalProvider(LocalSheetValueChange provides onChange) { content() }
        }
    }

    /** A sheet with a title, a close button and its [content]. */
    @Composable
    fun messageSheet(
        modifier: Modifier = Modifier,
        title: String,
        onDismiss: () -> Unit,
        onDone: (() -> Unit)? = null,
        content: @Composable () -> Unit,
    ) {
        Column(modifier.fillMaxWidth().background(AppTheme.colors.panelColor).padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                AppText(title, style = AppTheme.typography.title)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = null) }
            }
            content()
        }
    }
}

/**
 * A value sheet's slider: kind 0 the pitch (semitones), 1 the volume, 2 the track volume; [initial] was the value on
 * opening. Moving it shows the value on the timeline; letting it go gives the value to the sheet.
 */
class ValueContentLambda(private val initial: Float, private val kind: Int, private val state: ModifyBlockState, private val timeline: TimelineState) :
    (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = composer.call {
        val value = if (kind == 0) state.offsetState else state.levelState
        val onChange = LocalSheetValueChange.current
        Column {
            AppText(String.format(Locale.US, "%.2f", value.floatValue), style = AppTheme.typography.body)
            Slider(
                value = value.floatValue,
                onValueChange = { FloatValueLambda(state, timeline, arrayOf(2, 0, 1)[kind]).invoke(it) },
                onValueChangeFinished = { onChange(value.floatValue) },
                valueRange = if (kind == 0) -12f..12f else 0f..2f,
            )
        }
    }
}

/** The speed sheet's choices ([kind] 5: FloatValueLambda's stretch), shown on the timeline and handed on as its edit. */
class SheetContentLambda(private val kind: Int, private val state: ModifyBlockState, private val timeline: TimelineState) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = composer.call {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            for (speed in listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)) {
                PillButton(
                    text = "${speed}x",
                    onClick = {
                        FloatValueLambda(state, timeline, kind).invoke(speed)
                        timeline.dispatch(SpeedChanged(SpeedPreset(speed)))
                    },
                )
            }
        }
    }
}

/** The editor's own navigation: one page, the editor ("/"). */
class EditorNavBuilder(
    private val projectFolder: String,
    private val mode: Int,
    private val playerState: PlayerState,
    private val timeline: TimelineState?,
    private val panel: PanelState?,
    private val modifyBlockState: ModifyBlockState,
    private val viewModel: AudioEditorViewModel,
    private val navController: NavHostController?,
    private val context: Context,
    private val onFilePicked: Function2<Any, Any, Unit>,
) : (NavGraphBuilder) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(builder: NavGraphBuilder) {
        val destination = EditorDestination(
            projectFolder, mode, playerState, timeline!!, panel!!, modifyBlockState, viewModel, navController!!, context,
            onFilePicked as Function2<Composer, Int, Unit>,
        )
        builder.composable("/", content = destination as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit)
    }
}

/** Below the playback row: the timeline, the tools and the sheets (filePickerScreen). */
@Composable
fun EditorBottomPanel(
    projectId: Int,
    navController: NavHostController,
    playerState: PlayerState,
    viewModel: AudioEditorViewModel,
    recordingState: PanelState,
    toolPanelState: ModifyBlockState,
    timelineState: TimelineState,
    projectFolder: String,
    onMediaPicked: (Uri, Any) -> Unit,
) {
    @Suppress("UNCHECKED_CAST")
    filePickerScreen(
        projectId, 0, 1, currentComposer, null, navController, playerState, viewModel, recordingState, toolPanelState,
        timelineState, projectFolder, onMediaPicked as Function2<Any, Any, Unit>,
    )
}

/** The playback row: the player's controls with undo, redo and fullscreen. */
@Composable
fun PlaybackControls(
    playerState: PlayerState,
    canUndo: Boolean,
    canRedo: Boolean,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    onFullscreenClick: () -> Unit,
) {
    PlayerControls(Modifier.fillMaxWidth().height(72.dp), playerState) {
        TextButton(onClick = onUndo, enabled = canUndo) { AppText("Undo") }
        TextButton(onClick = onRedo, enabled = canRedo) { AppText("Redo") }
        TextButton(onClick = onFullscreenClick) { AppText("Full") }
    }
}
