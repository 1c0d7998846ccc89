/*
 * Builds an audio editor screen in Jetpack Compose and the sheet that edits the selected block.
 * editorScreen collects three item flows from the view model, remembers status, pending and
 * coroutine-scope state, and starts a set of LaunchedEffect jobs keyed on player, list and panel
 * values. It then lays out a timeline box with a touch-blocking overlay above modifyBlockBody.
 * modifyBlockBody chooses a picker, option list, adjust sheet or message sheet from the
 * modify-block state's current mode. filePickerScreen hosts a NavHost with the same editor state.
 * Each composable tracks arguments through changed and defaults bit masks and registers itself to
 * rerun on recomposition; two small helpers compare ints and read UTF-8 asset text.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import unnamed.EditorStatusState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import unnamed.PlayerState
import android.content.res.AssetManager
import android.content.res.Configuration
import com.rennovel.voice.model.serialization.RawSentence
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.text.Charsets

/**
 * Shows the sheet for the modify-block state's current mode: 0 shows a picker panel or a styled
 * panel, 1 an option list, 2 to 4 an adjust sheet, and 6 a message sheet; 5 and any other ordinal
 * emit an empty group. Bit 0 of changed forces a rerun. Parameter i uses bits 3i+1 to 3i+3, and
 * bit i of defaults means the caller left parameter i at its default.
 */
fun modifyBlockBody(
    timelineState: TimelineState,
    modifyBlockState: ModifyBlockState,
    panelState: PanelState,
    onEvent: Function0<Unit>,
    onFirst: Function2<Any, Any, Unit>,
    onSecond: Function2<Any, Any, Unit>,
    onThird: Function0<Unit>,
    content: Function3<Any, Any, Any, Unit>,
    composer: Composer?,
    changed: Int,
    defaults: Int
) {
    // The restart group lets Compose rerun just this function when state it read changes.
    val composerImpl = composer as Composer
    composerImpl.startRestartGroup(-666834550)
    // Each parameter takes three bits of the dirty mask: "same", "changed" or "uncertain".
    var dirty = if ((defaults and 1) != 0) {
        // A defaulted slot gets 6, which sets the low bit the skip check looks at, so it never
        // blocks skipping.
        changed or 6
    } else if ((changed and 0xe) == 0) {
        (if (composerImpl.changed(timelineState)) 4 else 2) or changed
    } else {
        changed
    }
    // The remaining slots repeat the same pattern; each slot's mask is the previous one shifted
    // left by three bits.
    if ((defaults and 2) != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composerImpl.changed(modifyBlockState)) 32 else 16)
    }
    if ((defaults and 4) != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x380) == 0) {
        dirty = dirty or (if (composerImpl.changed(panelState)) 256 else 128)
    }
    if ((defaults and 8) != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0x1c00) == 0) {
        dirty = dirty or (if (composerImpl.changedInstance(onEvent)) 2048 else 1024)
    }
    if ((defaults and 0x10) != 0) {
        dirty = dirty or 0x6000
    } else if ((changed and 0xe000) == 0) {
        dirty = dirty or (if (composerImpl.changedInstance(onFirst)) 16384 else 8192)
    }
    if ((defaults and 0x20) != 0) {
        dirty = dirty or 0x30000
    } else if ((changed and 0x70000) == 0) {
        dirty = dirty or (if (composerImpl.changedInstance(onSecond)) 131072 else 65536)
    }
    // The defaults bit for onThird is kept because the body later swaps in a no-op when it is set.
    val thirdDefault = defaults and 0x40
    var onThirdAction = onThird
    if (thirdDefault != 0) {
        dirty = dirty or 0x180000
    } else if ((changed and 0x380000) == 0) {
        dirty = dirty or (if (composerImpl.changedInstance(onThird)) 1048576 else 524288)
    }
    if ((defaults and 0x80) != 0) {
        dirty = dirty or 0xc00000
    } else if ((changed and 0x1c00000) == 0) {
        dirty = dirty or (if (composerImpl.changedInstance(content)) 8388608 else 4194304)
    }
    // The mask keeps bit 0 plus the low and high bit of each slot, and the target wants every low
    // bit set and bit 0 clear. For example, if only panelState changed, its slot holds 256, the
    // 128 bit is missing, and the body runs.
    if ((dirty and 0x16db6db) == 4793490 && composerImpl.skipping) {
        composerImpl.skipToGroupEnd()
    } else {
        if (thirdDefault != 0) {
            // With onThird defaulted, the change and dismiss callbacks below get a lambda that
            // does nothing.
            onThirdAction = {}
        }
        // The Android context is used for string lookups and is passed into several callbacks.
        val context = composerImpl.consume(LocalContext)
        val mode = modifyBlockState.currentMode()
        // Composer.Empty is the sentinel that rememberedValue returns when nothing has been stored
        // yet in that slot.
        val empty = Composer.Empty
        val emptyModifier = Modifier
        // Each branch opens its own replaceable group with a distinct key, so switching modes
        // swaps the whole subtree instead of reusing slots.
        when (mode.ordinal) {
            0 -> {
                composerImpl.startReplaceableGroup(743132616)
                // While the panel is hidden the picker shows; once panelState.visible turns true,
                // the panel replaces it.
                if (!(panelState.visible.value as Boolean)) {
                    composerImpl.startReplaceableGroup(743132669)
                    val launcher = ContextAction(context, 2)
                    composerImpl.startReplaceableGroup(743133385)
                    // The remembered picker callback is rebuilt if the launcher object changed or
                    // the caller flagged timelineState, onFirst, onSecond, onEvent or panelState
                    // as different (value 4 in their slot).
                    val invalid = composerImpl.changed(launcher) or ((dirty and 0xe) == 4) or ((0xe000 and dirty) == 16384) or
                        ((dirty and 0x70000) == 131072) or ((dirty and 0x1c00) == 2048) or ((dirty and 0x380) == 256)
                    var picked = composerImpl.rememberedValue()
                    // On first composition or after invalidation a new callback is stored;
                    // otherwise the stored one is reused, so the picker sees a stable lambda.
                    if (invalid || picked === empty) {
                        val callback = PickerLambda(launcher, timelineState, onEvent, panelState, onFirst, onSecond, 3)
                        composerImpl.updateRememberedValue(callback)
                        picked = callback
                    }
                    val onPicked = picked as Function1<*, *>
                    composerImpl.endReplaceableGroup()
                    composerImpl.call { PickerScreens.pickerPanel(Modifier, onPicked as (Any?) -> Unit) }
                    composerImpl.endReplaceableGroup()
                } else {
                    composerImpl.startReplaceableGroup(743134342)
                    // The same 24 is used for the two top corner radii and for the inner padding.
                    val corner = 24f
                    composerImpl.call {
                        PanelComposables.panel(
                            Modifier.fillMaxWidth()
                                .background(AppTheme.colors.panelColor, RoundedCornerShape(corner.dp, corner.dp, 0.dp, 0.dp))
                                .padding(corner.dp),
                            panelState
                        )
                    }
                    composerImpl.endReplaceableGroup()
                }
                composerImpl.endReplaceableGroup()
            }
            1 -> {
                composerImpl.startReplaceableGroup(743143351)
                // The choices state value is cast to a list and handed to the option list as it
                // is.
                val options = modifyBlockState.choices.value as List<*>
                // The select callback is not remembered, so it is rebuilt on every run of this
                // branch.
                val onSelect = OptionSelectLambda(modifyBlockState, timelineState, context, onFirst, onSecond, 4)
                composerImpl.startReplaceableGroup(743145837)
                // The dismiss callback captures only timelineState, so only that slot's
                // "different" flag invalidates it.
                val invalid = (dirty and 0xe) == 4
                var dismiss = composerImpl.rememberedValue()
                if (invalid || dismiss === empty) {
                    dismiss = TimelineLambda(timelineState, 0)
                    composerImpl.updateRememberedValue(dismiss)
                }
                val onDismiss = dismiss as Function0<*>
                composerImpl.endReplaceableGroup()
                composerImpl.call { PickerScreens.optionList(Modifier, options, onSelect, onDismiss as () -> Unit) }
                composerImpl.endReplaceableGroup()
            }
            2 -> {
                // The opening value is remembered once. The first composition reads currentValue,
                // which throws if it is null, and later runs keep that float even if currentValue
                // changes, so reset always returns to the value the sheet opened with.
                var saved = composerImpl.run { startReplaceableGroup(743137365); startReplaceableGroup(743137376); rememberedValue() }
                if (saved === empty) {
                    val current = modifyBlockState.currentValue!!
                    saved = current.toFloat()
                    composerImpl.updateRememberedValue(saved)
                }
                val initial = (saved as Number).toFloat()
                composerImpl.endReplaceableGroup()
                // The title is a string resource looked up through the context.
                val title = context.getString(2131887321)
                val label = modifyBlockState.label
                composerImpl.startReplaceableGroup(743137668)
                val stateBits = dirty and 0x70
                val timelineBits = dirty and 0xe
                // The change callback captures content, modifyBlockState, timelineState and
                // onThird, so a "different" flag on any of those slots rebuilds it.
                val invalid = ((dirty and 0x380000) == 1048576) or
                    ((stateBits == 32) or ((dirty and 0x1c00000) == 8388608) or (timelineBits == 4))
                var change = composerImpl.rememberedValue()
                if (invalid || change === empty) {
                    // The trailing integer is 1 here, 2 in mode 3 and 0 in mode 4; the reset and
                    // content lambdas get 2, 0 and 1 in the same modes.
                    val callback = ValueChangeLambda(content, modifyBlockState, initial, timelineState, onThirdAction, 1)
                    composerImpl.updateRememberedValue(callback)
                    change = callback
                }
                val onChange = change as Function1<*, *>
                composerImpl.endReplaceableGroup()
                composerImpl.startReplaceableGroup(743138586)
                // Reset depends only on the timeline and modify-block slots, so a new onThird or
                // content does not replace it.
                val resetInvalid = (timelineBits == 4) or (stateBits == 32)
                var reset = composerImpl.rememberedValue()
                if (resetInvalid || reset === empty) {
                    reset = ResetLambda(initial, 2, modifyBlockState, timelineState)
                    composerImpl.updateRememberedValue(reset)
                }
                val onReset = reset as Function0<*>
                composerImpl.endReplaceableGroup()
                composerImpl.call {
                    SheetComposables.adjustSheet(
                        // Reset shows the opening value, which then goes to the project as the sheet's new value.
                        emptyModifier, title, label, onChange as (Float) -> Unit, null, { (onReset as () -> Unit)(); (onChange as (Float) -> Unit)(initial) },
                        ValueContentLambda(initial, 2, modifyBlockState, timelineState) as @Composable () -> Unit
                    )
                }
                composerImpl.endReplaceableGroup()
            }
            3 -> {
                // Mode 3 repeats mode 2's structure but takes its opening value from offsetState.
                var saved = composerImpl.run { startReplaceableGroup(743139730); startReplaceableGroup(743139742); rememberedValue() }
                if (saved === empty) {
                    val offset = modifyBlockState.offsetState
                    // Unlike mode 2, this also copies the opening offset into savedOffset, once,
                    // on first composition.
                    modifyBlockState.savedOffset = offset.floatValue
                    saved = offset.floatValue
                    composerImpl.updateRememberedValue(saved)
                }
                val initial = (saved as Number).toFloat()
                composerImpl.endReplaceableGroup()
                val title = context.getString(2131887325)
                val label = modifyBlockState.label
                composerImpl.startReplaceableGroup(743140100)
                val stateBits = dirty and 0x70
                val timelineBits = dirty and 0xe
                val invalid = ((dirty and 0x380000) == 1048576) or
                    (((dirty and 0x1c00000) == 8388608) or (stateBits == 32) or (timelineBits == 4))
                var change = composerImpl.rememberedValue()
                if (invalid || change === empty) {
                    val callback = ValueChangeLambda(content, modifyBlockState, initial, timelineState, onThirdAction, 2)
                    composerImpl.updateRememberedValue(callback)
                    change = callback
                }
                val onChange = change as Function1<*, *>
                composerImpl.endReplaceableGroup()
                composerImpl.startReplaceableGroup(743141026)
                val resetInvalid = (timelineBits == 4) or (stateBits == 32)
                var reset = composerImpl.rememberedValue()
                if (resetInvalid || reset === empty) {
                    reset = ResetLambda(initial, 0, modifyBlockState, timelineState)
                    composerImpl.updateRememberedValue(reset)
                }
                val onReset = reset as Function0<*>
                composerImpl.endReplaceableGroup()
                composerImpl.call {
                    SheetComposables.adjustSheet(
                        // Reset shows the opening value, which then goes to the project as the sheet's new value.
                        emptyModifier, title, label, onChange as (Float) -> Unit, null, { (onReset as () -> Unit)(); (onChange as (Float) -> Unit)(initial) },
                        ValueContentLambda(initial, 0, modifyBlockState, timelineState) as @Composable () -> Unit
                    )
                }
                composerImpl.endReplaceableGroup()
            }
            4 -> {
                var saved = composerImpl.run { startReplaceableGroup(743134854); startReplaceableGroup(743134865); rememberedValue() }
                if (saved === empty) {
                    // Mode 4 works like mode 3 but uses levelState and writes savedLevel on first
                    // composition.
                    val level = modifyBlockState.levelState
                    modifyBlockState.savedLevel = level.floatValue
                    saved = level.floatValue
                    composerImpl.updateRememberedValue(saved)
                }
                val initial = (saved as Number).toFloat()
                composerImpl.endReplaceableGroup()
                val title = context.getString(2131887320)
                val label = modifyBlockState.label
                composerImpl.startReplaceableGroup(743135219)
                val stateBits = dirty and 0x70
                val timelineBits = dirty and 0xe
                val invalid = (stateBits == 32) or ((dirty and 0x1c00000) == 8388608) or (timelineBits == 4) or
                    ((dirty and 0x380000) == 1048576)
                var change = composerImpl.rememberedValue()
                if (invalid || change === empty) {
                    val callback = ValueChangeLambda(content, modifyBlockState, initial, timelineState, onThirdAction, 0)
                    composerImpl.updateRememberedValue(callback)
                    change = callback
                }
                val onChange = change as Function1<*, *>
                composerImpl.endReplaceableGroup()
                composerImpl.startReplaceableGroup(743136137)
                val resetInvalid = (timelineBits == 4) or (stateBits == 32)
                var reset = composerImpl.rememberedValue()
                if (resetInvalid || reset === empty) {
                    reset = ResetLambda(initial, 1, modifyBlockState, timelineState)
                    composerImpl.updateRememberedValue(reset)
                }
                val onReset = reset as Function0<*>
                composerImpl.endReplaceableGroup()
                composerImpl.call {
                    SheetComposables.adjustSheet(
                        // Reset shows the opening value, which then goes to the project as the sheet's new value.
                        emptyModifier, title, label, onChange as (Float) -> Unit, null, { (onReset as () -> Unit)(); (onChange as (Float) -> Unit)(initial) },
                        ValueContentLambda(initial, 1, modifyBlockState, timelineState) as @Composable () -> Unit
                    )
                }
                composerImpl.endReplaceableGroup()
            }
            5 -> {
                // Mode 5 still opens and closes a group, so the group structure stays the same
                // shape across modes.
                composerImpl.startReplaceableGroup(743143284)
                composerImpl.endReplaceableGroup()
            }
            6 -> {
                composerImpl.startReplaceableGroup(743142210)
                // Uses the same title resource as mode 3.
                val title = context.getString(2131887325)
                composerImpl.startReplaceableGroup(743142360)
                // The dismiss callback wraps only onThird, so only that slot's flag invalidates
                // it.
                val invalid = (dirty and 0x380000) == 1048576
                var dismiss = composerImpl.rememberedValue()
                if (invalid || dismiss === empty) {
                    dismiss = InvokeLambda(onThirdAction, 4)
                    composerImpl.updateRememberedValue(dismiss)
                }
                val onDismiss = dismiss as Function0<*>
                composerImpl.endReplaceableGroup()
                composerImpl.call {
                    // The close button pauses and ends the block's selection, which closes the sheet as a tap on the free timeline does.
                    SheetComposables.messageSheet(emptyModifier, title, { (onDismiss as () -> Unit)(); timelineState.clearSelection() }, null, SheetContentLambda(5, modifyBlockState, timelineState) as @Composable () -> Unit)
                }
                composerImpl.endReplaceableGroup()
            }
            else -> {
                // Ordinals with no branch emit an empty group and show nothing.
                composerImpl.startReplaceableGroup(743145937)
                composerImpl.endReplaceableGroup()
            }
        }
    }
    // endRestartGroup returns null when nothing in the body read observable state, and then no
    // rerun is registered.
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        // The rerun passes changed or 1, and bit 0 fails the skip check, so a recomposition always
        // runs the body again; the already-resolved onThird is passed, but defaults still replaces
        // it with a no-op.
        scope.updateScope { c, _ ->
            modifyBlockBody(timelineState, modifyBlockState, panelState, onEvent, onFirst, onSecond, onThirdAction, content, c,
                changed or 1, defaults)
        }
    }
}

/**
 * Hosts a NavHost that starts at route "/" and whose graph comes from EditorNavBuilder, fed with
 * the project folder, mode, player, timeline, panel, modify-block state, view model, nav
 * controller, context and pick callback. Defaults bits 1, 8, 0x20 and 0x40 select the default
 * modifier, a remembered nav controller, a remembered timeline state and a closed panel state.
 */
fun filePickerScreen(
    mode: Int,
    changed: Int,
    defaults: Int,
    composer: Composer?,
    modifier: Modifier?,
    dialogState: NavHostController?,
    playerState: PlayerState,
    viewModel: AudioEditorViewModel,
    panelState: PanelState?,
    modifyBlockState: ModifyBlockState,
    timelineState: TimelineState?,
    projectFolder: String,
    onFilePicked: Function2<Any, Any, Unit>
) {
    val composerImpl = composer as Composer
    composerImpl.startRestartGroup(599060193)
    // With defaults bit 1 clear, the caller's modifier is used even if it is null, and the NavHost
    // call then throws on the null check.
    val appliedModifier = if ((defaults and 1) != 0) {
        Modifier
    } else {
        modifier
    }
    var dirty: Int
    val navController: NavHostController?
    if ((defaults and 8) != 0) {
        // rememberNavController keeps the same controller across recompositions; the argument's
        // slot bits are cleared because the value no longer comes from the caller.
        navController = composerImpl.callValue { rememberNavController() }
        dirty = changed and 0x1c00.inv()
    } else {
        navController = dialogState
        dirty = changed
    }
    val timeline: TimelineState?
    if ((defaults and 0x20) != 0) {
        timeline = composerImpl.callValue { rememberTimelineState() }
        dirty = dirty and 0x70000.inv()
    } else {
        timeline = timelineState
    }
    val panel: PanelState?
    if ((defaults and 0x40) != 0) {
        // The default panel state is remembered in its closed form (false).
        panel = composerImpl.callValue { PanelComposables.rememberPanelState(false) }
        dirty = dirty and 0x380000.inv()
    } else {
        panel = panelState
    }
    val context = composerImpl.consume(LocalContext)
    composerImpl.call {
        // Both non-null assertions throw if the caller passed null without setting the matching
        // defaults bit.
        NavHost(navController!!, "/", appliedModifier!!,
            builder = EditorNavBuilder(projectFolder, mode, playerState, timeline, panel, modifyBlockState, viewModel, navController, context, onFilePicked))
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        // The rerun passes the resolved controller, timeline and panel; with the same defaults
        // bits they are resolved again from remember, which returns the same instances.
        scope.updateScope { c, _ ->
            filePickerScreen(mode, changed or 1, defaults, c, appliedModifier, navController, playerState, viewModel, panel,
                modifyBlockState, timeline, projectFolder, onFilePicked)
        }
    }
}

/**
 * Builds the editor: it collects three track lists, remembers shared state, starts the
 * LaunchedEffect jobs, and lays out the timeline, overlay and modify-block sheet in a column.
 * Defaults bit 1 picks the default modifier, 0x20 a remembered closed panel and 0x100 a remembered
 * nav controller.
 */
fun editorScreen(
    mode: Int,
    changed: Int,
    defaults: Int,
    composer: Composer?,
    modifier: Modifier?,
    dialogState: NavHostController?,
    playerState: PlayerState,
    viewModel: AudioEditorViewModel,
    panelState: PanelState?,
    modifyBlockState: ModifyBlockState,
    timelineState: TimelineState,
    projectFolder: String,
    onFilePicked: Function2<Any, Any, Unit>
) {
    val composerImpl = composer as Composer
    composerImpl.startRestartGroup(516726327)
    val emptyModifier = Modifier
    // Without defaults bit 1 the modifier must be non-null or this throws.
    val outerModifier = if ((defaults and 1) != 0) emptyModifier else modifier!!
    var dirty: Int
    val panel: PanelState
    if ((defaults and 0x20) != 0) {
        panel = composerImpl.callValue { PanelComposables.rememberPanelState(false) }
        dirty = 0x70000.inv() and changed
    } else {
        panel = panelState!!
        dirty = changed
    }
    val navController: NavHostController?
    if ((defaults and 0x100) != 0) {
        navController = composerImpl.callValue { rememberNavController() }
        dirty = dirty and 0xe000000.inv()
    } else {
        navController = dialogState
    }
    val context = composerImpl.consume(LocalContext)
    // Each collected flow becomes Compose state, so a new emission recomposes this function and
    // can restart the effects keyed on its list.
    val primaryItems = composerImpl.callValue { viewModel.speechTrackItemsFlow.collectAsState() }
    val secondaryItems = composerImpl.callValue { viewModel.ttsTrackItemsFlow.collectAsState() }
    val extraItems = composerImpl.callValue { viewModel.recordTrackItemsFlow.collectAsState() }
    composerImpl.startReplaceableGroup(-989260078)
    var remembered = composerImpl.rememberedValue()
    val empty = Composer.Empty
    // The status state is created once with EditorStatus.initial and survives recompositions.
    if (remembered === empty) {
        remembered = mutableStateOf(EditorStatus.initial)
        composerImpl.updateRememberedValue(remembered)
    }
    val status = remembered as EditorStatusState
    composerImpl.endReplaceableGroup()
    val contract = ActivityResultContracts.OpenDocument()
    composerImpl.startReplaceableGroup(-989259892)
    var callback = composerImpl.rememberedValue()
    if (callback === empty) {
        // The result callback is remembered once, so the launcher below keeps receiving the same
        // status-writing callback.
        callback = StateCallback(status, 3)
        composerImpl.updateRememberedValue(callback)
    }
    val onResult = callback as Function1<*, *>
    composerImpl.endReplaceableGroup()
    // The launcher opens the system document picker; the chosen Uri, or null on cancel, goes to
    // the remembered callback.
    val launcher = composerImpl.callValue { rememberLauncherForActivityResult(contract, onResult as (Uri?) -> Unit) }
    var holder = composerImpl.run { startReplaceableGroup(773894976); startReplaceableGroup(-492369756); rememberedValue() }
    if (holder === empty) {
        // The scope runs on the main dispatcher with its own Job and is created only once, when
        // the holder is first stored.
        val createdScope = CoroutineScope(Dispatchers.Main + Job())
        val scopeHolder = ScopeHolder(createdScope)
        composerImpl.updateRememberedValue(scopeHolder)
        holder = scopeHolder
    }
    composerImpl.endReplaceableGroup()
    val coroutineScope = (holder as ScopeHolder).scope
    // This first closes the outer group opened together with the scope holder's group, then opens
    // the group for the pending state.
    var pending = composerImpl.run { endReplaceableGroup(); startReplaceableGroup(-989259750); rememberedValue() }
    if (pending === empty) {
        // The pending state starts as null and is shared by the progress, player and selection
        // effects.
        pending = mutableStateOf(null)
        composerImpl.updateRememberedValue(pending)
    }
    val pendingState = pending as EditorStatusState
    composerImpl.endReplaceableGroup()
    // A LaunchedEffect cancels and restarts its job whenever its key changes; here the keys are
    // the playback state and position objects.
    composerImpl.call { LaunchedEffect(playerState.playbackState, PlaybackStateEffect(timelineState, playerState)) }
    composerImpl.call { LaunchedEffect(playerState.position, PlaybackPositionEffect(timelineState, playerState)) }
    val progress = playerState.progress
    // Keyed on the current progress value, so each new progress value restarts this effect.
    composerImpl.call { LaunchedEffect(progress.current(), ProgressEffect(playerState, pendingState)) }
    composerImpl.call { LaunchedEffect(playerState, PlayerEffect(playerState, pendingState)) }
    val primaryList = primaryItems.value as List<*>
    composerImpl.startReplaceableGroup(-989258637)
    // This isolates the timeline slot at bits 13 to 15. The xor gives a result above 16384 only
    // when the slot is 0, for example 0 becomes 24576, so the composer is asked about
    // timelineState only when the caller left it unknown.
    val timelineBits = (0xe000 and changed) xor 0x6000
    // shifted moves the panel slot at bits 16 to 18 down to bits 7 to 9, the third slot of
    // modifyBlockBody's mask.
    val shifted = dirty shr 9
    // The primary-items effect is rebuilt when the timeline was flagged different (16384) or
    // reported changed, or when the collected state object itself changed.
    val primaryInvalid = ((timelineBits > 16384 && composerImpl.changed(timelineState)) || (changed and 0x6000) == 16384) or
        composerImpl.changed(primaryItems)
    var primaryEffect = composerImpl.rememberedValue()
    if (primaryInvalid || primaryEffect === empty) {
        primaryEffect = PrimaryItemsEffect(timelineState, primaryItems)
        composerImpl.updateRememberedValue(primaryEffect)
    }
    val onPrimary = primaryEffect as suspend CoroutineScope.() -> Unit
    composerImpl.endReplaceableGroup()
    // Keyed on the list value, so the effect restarts whenever the list compares unequal to the
    // previous one.
    composerImpl.call { LaunchedEffect(primaryList, onPrimary) }
    val secondaryList = secondaryItems.value as List<*>
    composerImpl.startReplaceableGroup(-989258539)
    val secondaryInvalid = ((timelineBits > 16384 && composerImpl.changed(timelineState)) || (changed and 0x6000) == 16384) or
        composerImpl.changed(secondaryItems)
    var secondaryEffect = composerImpl.rememberedValue()
    if (secondaryInvalid || secondaryEffect === empty) {
        secondaryEffect = SecondaryItemsEffect(timelineState, secondaryItems)
        composerImpl.updateRememberedValue(secondaryEffect)
    }
    val onSecondary = secondaryEffect as suspend CoroutineScope.() -> Unit
    composerImpl.endReplaceableGroup()
    composerImpl.call { LaunchedEffect(secondaryList, onSecondary) }
    val extraList = extraItems.value as List<*>
    composerImpl.startReplaceableGroup(-989258444)
    val extraInvalid = ((timelineBits > 16384 && composerImpl.changed(timelineState)) || (changed and 0x6000) == 16384) or
        composerImpl.changed(extraItems)
    var extraEffect = composerImpl.rememberedValue()
    if (extraInvalid || extraEffect === empty) {
        extraEffect = ExtraItemsEffect(timelineState, extraItems)
        composerImpl.updateRememberedValue(extraEffect)
    }
    val onExtra = extraEffect as suspend CoroutineScope.() -> Unit
    composerImpl.endReplaceableGroup()
    composerImpl.call { LaunchedEffect(extraList, onExtra) }
    // Effects keyed on Unit start once when this composable enters composition and keep running
    // across recompositions.
    composerImpl.call { LaunchedEffect(Unit, TimelineBindEffect(viewModel, timelineState)) }
    composerImpl.call { LaunchedEffect(Unit, NavigationEffect(viewModel, navController)) }
    composerImpl.call { LaunchedEffect(Unit, PanelBindEffect(viewModel, panel)) }
    // These effects are keyed on playerState, so a new player object cancels and restarts them.
    composerImpl.call { LaunchedEffect(playerState, TimelinePlayerEffect(timelineState, playerState)) }
    composerImpl.call { LaunchedEffect(Unit, FilePickEffect(timelineState, launcher, viewModel, context, onFilePicked, status)) }
    composerImpl.call { LaunchedEffect(playerState, ProcessSuspendLambda(timelineState, modifyBlockState, projectFolder, playerState, extraItems, viewModel)) }
    composerImpl.call {
        LaunchedEffect(
            playerState,
            SelectionEffect(timelineState, viewModel, primaryItems, secondaryItems, extraItems, modifyBlockState, playerState, pendingState)
        )
    }
    composerImpl.call { LaunchedEffect(playerState, PanelNavigationEffect(panel, timelineState, navController, playerState, viewModel, extraItems)) }
    composerImpl.call { LaunchedEffect(playerState, RefreshAudioCoroutine(panel, viewModel, context, timelineState)) }
    // Reading visible here makes a panel toggle recompose this function and restart the visibility
    // effect below.
    val visible = panel.visible.value as Boolean
    composerImpl.startReplaceableGroup(-989243547)
    val timelineChanged = (timelineBits > 16384 && composerImpl.changed(timelineState)) || (changed and 0x6000) == 16384
    // This applies the same test to the panel slot: the value must be 0 before the composer is
    // asked, or exactly 131072 (different).
    val visibilityInvalid = (((0x70000 and changed) xor 0x30000) > 131072 && composerImpl.changed(panel) ||
        (changed and 0x30000) == 131072) or timelineChanged
    var visibilityEffect = composerImpl.rememberedValue()
    if (visibilityInvalid || visibilityEffect === empty) {
        visibilityEffect = PanelVisibilityEffect(timelineState, panel)
        composerImpl.updateRememberedValue(visibilityEffect)
    }
    val onVisibility = visibilityEffect as suspend CoroutineScope.() -> Unit
    composerImpl.endReplaceableGroup()
    composerImpl.call { LaunchedEffect(visible, onVisibility) }
    // The screen height in dp sets the timeline height below.
    val screenHeightDp = composerImpl.consume(LocalConfiguration).screenHeightDp

    composerImpl.call {
        // Outer column
        Column(outerModifier) {
            // Box holding the timeline and the overlay
            Box {
                // Timeline area, 30% of the screen height
                Box(Modifier.height((screenHeightDp * 0.3).toFloat().dp).fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
                    // The tap callback is remembered per timelineState, so it is rebuilt only when
                    // the timeline object changes.
                    val onTap = remember(timelineState) { TimelineLambda(timelineState, 1) }
                    TimelineComposables.timeline(Modifier.fillMaxSize().onTap(onTap), timelineState, progress.current())
                }
                // Blocks touches while the panel is animating
                if (panel.isOpening() || panel.isClosing()) {
                    // matchParentSize makes the overlay cover the whole timeline box, and
                    // OverlayActions.consume takes the taps.
                    Box(Modifier.matchParentSize().onTap(OverlayActions.consume))
                }
            }
            // The changed argument moves this function's timeline slot (bits 13 to 15),
            // modify-block slot (bits 19 to 21) and panel slot (bits 16 to 18) into
            // modifyBlockBody's first three slots; for example 0x4000 in the timeline slot shifted
            // right by 12 becomes 4, "different". Defaults of 0 mean the ApplyLambda is used as
            // onThird, and the navController assertion throws if no controller was resolved.
            modifyBlockBody(
                timelineState, modifyBlockState, panel,
                OpenTextToSpeechPageAction(timelineState, navController!!, viewModel, projectFolder, mode),
                ExportLambda(viewModel, playerState, context, projectFolder, mode, 2) as Function2<Any, Any, Unit>,
                ExportLambda(viewModel, playerState, coroutineScope, context, mode, 3) as Function2<Any, Any, Unit>,
                ApplyLambda(23, modifyBlockState, playerState),
                EditCommandHandler(viewModel),
                currentComposer,
                ((dirty shr 12) and 0xe) or ((dirty shr 15) and 0x70) or (shifted and 0x380),
                0
            )
        }
    }
    // The rerun passes the resolved modifier, controller and panel back in, with bit 0 set to
    // force the body to run again.
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ ->
            editorScreen(mode, changed or 1, defaults, c, outerModifier, navController, playerState, viewModel, panel,
                modifyBlockState, timelineState, projectFolder, onFilePicked)
        }
    }
}

/**
 * Plain value equality of two ints.
 */
fun sameInt(first: Int, second: Int): Boolean {
    return first == second
}

@Throws(IOException::class)
fun AssetManager.readAssetText(source: String): String {
    // open throws IOException if the asset cannot be opened; use closes the stream and reader even
    // when reading fails.
    val stream = open(source)
    // The whole asset is decoded as UTF-8 and returned as one string, so large assets are held
    // fully in memory.
    return stream.use { inputStream ->
        InputStreamReader(inputStream, Charsets.UTF_8).use { reader -> reader.readText() }
    }
}
