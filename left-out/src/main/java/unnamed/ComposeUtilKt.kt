package unnamed

import android.content.Context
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
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import kotlin.text.Charsets

fun modifyBlockBody(
    timelineState: TimelineState,
    modifyBlockState: ModifyBlockState,
    panelState: PanelState,
    onEvent: Function0<Unit>,
    onFirst: Function2<Any, Any, Unit>,
    onSecond: Function2<Any, Any, Unit>,
    onThird: Function0<Unit>,
    content: Function3<Any, Any, Any, Unit>,
    composer: Composer2?,
    changed: Int,
    defaults: Int
) {
    val composerImpl = composer as Composer2Impl
    composerImpl.startRestartGroup(-666834550)
    // Each parameter takes three bits of the dirty mask: "same", "changed" or "uncertain".
    var dirty = if ((defaults and 1) != 0) {
        // A defaulted parameter gets slot value 6, which the skip test and every remember key
        // below treat as unchanged.
        changed or 6
    } else if ((changed and 0xe) == 0) {
        (if (composerImpl.changed(timelineState)) 4 else 2) or changed
    } else {
        changed
    }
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
    // Skips only when every parameter reads as unchanged and bit 0 is clear. The mask keeps bit 0
    // plus the low and high bit of each 3-bit slot. 4793490 is 0x492492, which is 2 in each of the
    // eight slots. A slot holding 2 ("same") or 6 (defaulted) passes. A slot holding 4 ("changed")
    // or 0 ("uncertain") does not.
    if ((dirty and 0x16db6db) == 4793490 && composerImpl.isSkipping()) {
        composerImpl.skipToGroupEnd()
    } else {
        // The no-op replaces onThird only on the path that runs the body, after the mask is built,
        // so a defaulted onThird never marks anything changed.
        if (thirdDefault != 0) {
            onThirdAction = DefaultActions.noOp
        }
        val context = composerImpl.consume(LocalKeys.context) as Context
        val mode = modifyBlockState.currentMode()
        val empty = SlotDefaults.empty
        val emptyModifier = EmptyModifier.instance
        // Each mode renders inside its own replaceable group with a distinct key, so switching
        // modes drops the previous branch's remembered values instead of reusing them.
        when (mode.ordinal) {
            0 -> {
                composerImpl.startReplaceableGroup(743132616)
                if (!(panelState.visible.value as Boolean)) {
                    composerImpl.startReplaceableGroup(743132669)
                    val launcher = ContextAction(context, 2)
                    composerImpl.startReplaceableGroup(743133385)
                    // The picker callback is rebuilt when the launcher instance differs, or when
                    // any parameter it captures (timeline, onFirst, onSecond, onEvent, panel)
                    // arrived with its slot at "changed". Otherwise the stored instance is reused.
                    val invalid = composerImpl.changed(launcher) or ((dirty and 0xe) == 4) or ((0xe000 and dirty) == 16384) or
                        ((dirty and 0x70000) == 131072) or ((dirty and 0x1c00) == 2048) or ((dirty and 0x380) == 256)
                    var picked = composerImpl.rememberedValue()
                    if (invalid || picked === empty) {
                        val callback = PickerLambda(launcher, timelineState, onEvent, panelState, onFirst, onSecond, 3)
                        composerImpl.updateRememberedValue(callback)
                        picked = callback
                    }
                    val onPicked = picked as Function1<*, *>
                    composerImpl.endGroup(false)
                    PickerScreens.pickerPanel(null, onPicked, composerImpl, 0, 1)
                    composerImpl.endGroup(false)
                } else {
                    composerImpl.startReplaceableGroup(743134342)
                    val fillWidth = androidx.compose.foundation.layout.d.a
                    val color = AppTheme.colors(composerImpl).panelColor()
                    val corner = 24f
                    // Only the top corners are rounded, by 24, and the bottom ones stay square.
                    PanelComposables.panel(
                        androidx.compose.foundation.layout.a.i(
                            androidx.compose.foundation.a.d(fillWidth, color, CornerShapes.roundedCorner(corner, corner, 0.0f, 0.0f, 12)),
                            corner
                        ),
                        panelState, composerImpl, (dirty shr 3) and 0x70, 0
                    )
                    composerImpl.endGroup(false)
                }
                composerImpl.endGroup(false)
            }
            1 -> {
                composerImpl.startReplaceableGroup(743143351)
                val options = modifyBlockState.choices.value as List<*>
                val onSelect = OptionSelectLambda(modifyBlockState, timelineState, context, onFirst, onSecond, 4)
                composerImpl.startReplaceableGroup(743145837)
                val invalid = (dirty and 0xe) == 4
                var dismiss = composerImpl.rememberedValue()
                if (invalid || dismiss === empty) {
                    // This callback captures only timelineState, so only that slot rebuilds it.
                    dismiss = TimelineLambda(timelineState, 0)
                    composerImpl.updateRememberedValue(dismiss)
                }
                val onDismiss = dismiss as Function0<*>
                composerImpl.endGroup(false)
                // onSelect is not remembered and is created anew on every composition of this
                // mode.
                PickerScreens.optionList(null, options, onSelect, onDismiss, composerImpl, 64, 1)
                composerImpl.endGroup(false)
            }
            2 -> {
                // The value seen when the mode is entered is remembered once. Reset and the value
                // content both refer back to it, and leaving and re-entering the mode captures it
                // again.
                var saved = ComposeHelpers.startGroupsAndRemembered(composerImpl, 743137365, 743137376)
                if (saved === empty) {
                    // Throws if currentValue is null the first time this mode is composed.
                    val current = modifyBlockState.currentValue!!
                    saved = current.toFloat()
                    composerImpl.updateRememberedValue(saved)
                }
                val initial = (saved as Number).toFloat()
                composerImpl.endGroup(false)
                val title = ResourceText.string(2131887321, composerImpl)
                val label = modifyBlockState.label
                composerImpl.startReplaceableGroup(743137668)
                val stateBits = dirty and 0x70
                val timelineBits = dirty and 0xe
                // The change callback captures content, the state, the timeline and onThirdAction,
                // so a "changed" slot for any of them rebuilds it.
                val invalid = ((dirty and 0x380000) == 1048576) or
                    ((stateBits == 32) or ((dirty and 0x1c00000) == 8388608) or (timelineBits == 4))
                var change = composerImpl.rememberedValue()
                if (invalid || change === empty) {
                    val callback = ValueChangeLambda(content, modifyBlockState, initial, timelineState, onThirdAction, 1)
                    composerImpl.updateRememberedValue(callback)
                    change = callback
                }
                val onChange = change as Function1<*, *>
                composerImpl.endGroup(false)
                composerImpl.startReplaceableGroup(743138586)
                // Reset captures only the initial value, the state and the timeline, so only those
                // two parameter slots invalidate it. The initial value itself is fixed by the
                // remembered value above.
                val resetInvalid = (timelineBits == 4) or (stateBits == 32)
                var reset = composerImpl.rememberedValue()
                if (resetInvalid || reset === empty) {
                    reset = ResetLambda(initial, 2, modifyBlockState, timelineState)
                    composerImpl.updateRememberedValue(reset)
                }
                val onReset = reset as Function0<*>
                composerImpl.endGroup(false)
                SheetComposables.adjustSheet(
                    emptyModifier, title, label, onChange, null, onReset,
                    ComposableLambdas.create(composerImpl, 588894042, ValueContentLambda(initial, 2, modifyBlockState, timelineState)),
                    composerImpl, 1572870, 16
                )
                composerImpl.endGroup(false)
            }
            3 -> {
                var saved = ComposeHelpers.startGroupsAndRemembered(composerImpl, 743139730, 743139742)
                if (saved === empty) {
                    val offset = modifyBlockState.offsetState
                    // savedOffset is written only when the remembered value is created, not on
                    // later recompositions of this mode.
                    modifyBlockState.savedOffset = offset.floatValue()
                    saved = offset.floatValue()
                    composerImpl.updateRememberedValue(saved)
                }
                val initial = (saved as Number).toFloat()
                composerImpl.endGroup(false)
                val title = ResourceText.string(2131887325, composerImpl)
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
                composerImpl.endGroup(false)
                composerImpl.startReplaceableGroup(743141026)
                val resetInvalid = (timelineBits == 4) or (stateBits == 32)
                var reset = composerImpl.rememberedValue()
                if (resetInvalid || reset === empty) {
                    reset = ResetLambda(initial, 0, modifyBlockState, timelineState)
                    composerImpl.updateRememberedValue(reset)
                }
                val onReset = reset as Function0<*>
                composerImpl.endGroup(false)
                SheetComposables.adjustSheet(
                    emptyModifier, title, label, onChange, null, onReset,
                    ComposableLambdas.create(composerImpl, -448222535, ValueContentLambda(initial, 0, modifyBlockState, timelineState)),
                    composerImpl, 1572870, 16
                )
                composerImpl.endGroup(false)
            }
            4 -> {
                var saved = ComposeHelpers.startGroupsAndRemembered(composerImpl, 743134854, 743134865)
                if (saved === empty) {
                    val level = modifyBlockState.levelState
                    // savedLevel is written only when the remembered value is created, not on
                    // later recompositions of this mode.
                    modifyBlockState.savedLevel = level.floatValue()
                    saved = level.floatValue()
                    composerImpl.updateRememberedValue(saved)
                }
                val initial = (saved as Number).toFloat()
                composerImpl.endGroup(false)
                val title = ResourceText.string(2131887320, composerImpl)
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
                composerImpl.endGroup(false)
                composerImpl.startReplaceableGroup(743136137)
                val resetInvalid = (timelineBits == 4) or (stateBits == 32)
                var reset = composerImpl.rememberedValue()
                if (resetInvalid || reset === empty) {
                    reset = ResetLambda(initial, 1, modifyBlockState, timelineState)
                    composerImpl.updateRememberedValue(reset)
                }
                val onReset = reset as Function0<*>
                composerImpl.endGroup(false)
                SheetComposables.adjustSheet(
                    emptyModifier, title, label, onChange, null, onReset,
                    ComposableLambdas.create(composerImpl, 1626010619, ValueContentLambda(initial, 1, modifyBlockState, timelineState)),
                    composerImpl, 1572870, 16
                )
                composerImpl.endGroup(false)
            }
            // Mode 5 and any unknown mode still open and close a group, so the slot layout matches
            // the other branches.
            5 -> {
                composerImpl.startReplaceableGroup(743143284)
                composerImpl.endGroup(false)
            }
            6 -> {
                composerImpl.startReplaceableGroup(743142210)
                val title = ResourceText.string(2131887325, composerImpl)
                composerImpl.startReplaceableGroup(743142360)
                // The dismiss callback captures only onThirdAction, so only its slot matters.
                val invalid = (dirty and 0x380000) == 1048576
                var dismiss = composerImpl.rememberedValue()
                if (invalid || dismiss === empty) {
                    dismiss = InvokeLambda(onThirdAction, 4)
                    composerImpl.updateRememberedValue(dismiss)
                }
                val onDismiss = dismiss as Function0<*>
                composerImpl.endGroup(false)
                SheetComposables.messageSheet(
                    emptyModifier, title, onDismiss, null,
                    ComposableLambdas.create(composerImpl, -721350186, SheetContentLambda(5, modifyBlockState, timelineState)),
                    composerImpl, 24582, 8
                )
                composerImpl.endGroup(false)
            }
            else -> {
                composerImpl.startReplaceableGroup(743145937)
                composerImpl.endGroup(false)
            }
        }
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        // The restart block gets the caller's original changed and defaults, so a recomposition
        // started from this scope recomputes the mask and the defaults the same way.
        scope.updateBlock = ModifyBlockRestartLambda(
            timelineState, modifyBlockState, panelState, onEvent, onFirst, onSecond, onThirdAction, content, changed, defaults
        )
    }
}

fun filePickerScreen(
    mode: Int,
    changed: Int,
    defaults: Int,
    composer: Composer2?,
    modifier: UiModifier?,
    dialogState: DialogState?,
    playerState: AudioRequest2,
    viewModel: AudioEditorViewModel,
    panelState: PanelState?,
    modifyBlockState: ModifyBlockState,
    timelineState: TimelineState?,
    projectFolder: String,
    onFilePicked: Function2<Any, Any, Unit>
) {
    val composerImpl = composer as Composer2Impl
    composerImpl.startRestartGroup(599060193)
    val appliedModifier = if ((defaults and 1) != 0) {
        EmptyModifier.instance
    } else {
        modifier
    }
    var dirty: Int
    val navController: DialogState?
    if ((defaults and 8) != 0) {
        navController = NavigationHelpers.rememberController(arrayOf<NavNavigator>(), composerImpl)
        // With the controller remembered locally, the caller's bits for that slot are cleared so
        // they cannot describe a value the caller never passed.
        dirty = changed and 0x1c00.inv()
    } else {
        navController = dialogState
        dirty = changed
    }
    val timeline: TimelineState?
    if ((defaults and 0x20) != 0) {
        timeline = TimelineStates.remember(composerImpl)
        // Same clearing for a locally remembered timeline.
        dirty = dirty and 0x70000.inv()
    } else {
        timeline = timelineState
    }
    val panel: PanelState?
    if ((defaults and 0x40) != 0) {
        panel = PanelComposables.rememberPanelState(false, composerImpl, 1)
        // Same clearing for a locally remembered panel state.
        dirty = dirty and 0x380000.inv()
    } else {
        panel = panelState
    }
    val context = composerImpl.consume(LocalKeys.context) as Context
    NavHosts.host(
        navController, "/", appliedModifier, null, null, null, null, null, null,
        EditorNavBuilder(projectFolder, mode, playerState, timeline, panel, modifyBlockState, viewModel, navController, context, onFilePicked),
        composerImpl, ((dirty shl 6) and 0x380) or 0x38, 504
    )
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateBlock = EditorRestartLambda(
            appliedModifier, projectFolder, mode, navController, playerState, timeline, panel, modifyBlockState, viewModel,
            onFilePicked, changed, defaults
        )
    }
}

fun editorScreen(
    mode: Int,
    changed: Int,
    defaults: Int,
    composer: Composer2?,
    modifier: UiModifier?,
    dialogState: DialogState?,
    playerState: AudioRequest2,
    viewModel: AudioEditorViewModel,
    panelState: PanelState?,
    modifyBlockState: ModifyBlockState,
    timelineState: TimelineState,
    projectFolder: String,
    onFilePicked: Function2<Any, Any, Unit>
) {
    val composerImpl = composer as Composer2Impl
    composerImpl.startRestartGroup(516726327)
    val emptyModifier = EmptyModifier.instance
    // With bit 0 of defaults clear, a null modifier throws here.
    val outerModifier = if ((defaults and 1) != 0) emptyModifier else modifier!!
    var dirty: Int
    val panel: PanelState
    if ((defaults and 0x20) != 0) {
        panel = PanelComposables.rememberPanelState(false, composerImpl, 1)
        // The caller's panel slot is cleared because the panel state now comes from this
        // composition.
        dirty = 0x70000.inv() and changed
    } else {
        panel = panelState!!
        dirty = changed
    }
    val navController: DialogState?
    if ((defaults and 0x100) != 0) {
        navController = NavigationHelpers.rememberController(arrayOf<NavNavigator>(), composerImpl)
        // The caller's controller slot is cleared because the controller now comes from this
        // composition.
        dirty = dirty and 0xe000000.inv()
    } else {
        navController = dialogState
    }
    val context = composerImpl.consume(LocalKeys.context) as Context
    val primaryItems = StateHelpers.collectAsState(viewModel.tracks.primaryItems, composerImpl)
    val tracks = viewModel.tracks
    val secondaryItems = StateHelpers.collectAsState(tracks.secondaryItems, composerImpl)
    val extraItems = StateHelpers.collectAsState(tracks.extraItems, composerImpl)
    composerImpl.startReplaceableGroup(-989260078)
    var remembered = composerImpl.rememberedValue()
    val empty = SlotDefaults.empty
    if (remembered === empty) {
        remembered = StateHelpers.mutableStateOf(EditorStatus.initial)
        composerImpl.updateRememberedValue(remembered)
    }
    // Created on first composition only, then shared by the launcher callback and FilePickEffect.
    val status = remembered as StateHolder
    composerImpl.endGroup(false)
    val contract = PickContract(0)
    composerImpl.startReplaceableGroup(-989259892)
    var callback = composerImpl.rememberedValue()
    if (callback === empty) {
        callback = StateCallback(status, 3)
        composerImpl.updateRememberedValue(callback)
    }
    val onResult = callback as Function1<*, *>
    composerImpl.endGroup(false)
    val launcher = StateHelpers.rememberLauncher(contract, onResult, composerImpl, 56)
    // The coroutine scope is created once, kept in a holder and reused on every recomposition.
    var holder = ComposeHelpers.startGroupsAndRemembered(composerImpl, 773894976, -492369756)
    if (holder === empty) {
        val createdScope = Effects.createScope(EmptyCoroutineContext, composerImpl)
        val scopeHolder = ScopeHolder(createdScope)
        composerImpl.updateRememberedValue(scopeHolder)
        holder = scopeHolder
    }
    composerImpl.endGroup(false)
    val coroutineScope = (holder as ScopeHolder).scope
    var pending = GroupHelpers.endThenRemembered(composerImpl, false, -989259750)
    if (pending === empty) {
        pending = StateHelpers.mutableStateOf(null)
        composerImpl.updateRememberedValue(pending)
    }
    val pendingState = pending as StateHolder
    composerImpl.endGroup(false)
    Effects.launched(playerState.playbackState, PlaybackStateEffect(timelineState, playerState, null), composerImpl)
    Effects.launched(playerState.position, PlaybackPositionEffect(timelineState, playerState, null), composerImpl)
    val progress = playerState.progress
    Effects.launched(progress.current(), ProgressEffect(playerState, pendingState, null), composerImpl)
    Effects.launched(playerState, PlayerEffect(playerState, pendingState, null), composerImpl)
    val primaryList = primaryItems.value as List<*>
    composerImpl.startReplaceableGroup(-989258637)
    // The timeline slot sits at bits 13-15. The xor with 0x6000 maps "uncertain" 0 to 24576, which
    // is above 16384, so the composer compares the instance. "Changed" 16384 fails that test but
    // meets the second clause. "Same" 8192 becomes 16384 and a default 24576 becomes 0, so neither
    // passes.
    val timelineBits = (0xe000 and changed) xor 0x6000
    // Moves slots down three places: panel's bits 16-18 land on 7-9 and the timeline's bits 13-15
    // on 4-6.
    val shifted = dirty shr 9
    // Each item effect is rebuilt when the timeline or its own state holder changes, so it never
    // keeps a stale timeline.
    val primaryInvalid = ((timelineBits > 16384 && composerImpl.changed(timelineState)) || (changed and 0x6000) == 16384) or
        composerImpl.changed(primaryItems)
    var primaryEffect = composerImpl.rememberedValue()
    if (primaryInvalid || primaryEffect === empty) {
        primaryEffect = PrimaryItemsEffect(timelineState, primaryItems, null)
        composerImpl.updateRememberedValue(primaryEffect)
    }
    val onPrimary = primaryEffect as Function2<*, *, *>
    composerImpl.endGroup(false)
    Effects.launched(primaryList, onPrimary, composerImpl)
    val secondaryList = secondaryItems.value as List<*>
    composerImpl.startReplaceableGroup(-989258539)
    val secondaryInvalid = ((timelineBits > 16384 && composerImpl.changed(timelineState)) || (changed and 0x6000) == 16384) or
        composerImpl.changed(secondaryItems)
    var secondaryEffect = composerImpl.rememberedValue()
    if (secondaryInvalid || secondaryEffect === empty) {
        secondaryEffect = SecondaryItemsEffect(timelineState, secondaryItems, null)
        composerImpl.updateRememberedValue(secondaryEffect)
    }
    val onSecondary = secondaryEffect as Function2<*, *, *>
    composerImpl.endGroup(false)
    Effects.launched(secondaryList, onSecondary, composerImpl)
    val extraList = extraItems.value as List<*>
    composerImpl.startReplaceableGroup(-989258444)
    val extraInvalid = ((timelineBits > 16384 && composerImpl.changed(timelineState)) || (changed and 0x6000) == 16384) or
        composerImpl.changed(extraItems)
    var extraEffect = composerImpl.rememberedValue()
    if (extraInvalid || extraEffect === empty) {
        extraEffect = ExtraItemsEffect(timelineState, extraItems, null)
        composerImpl.updateRememberedValue(extraEffect)
    }
    val onExtra = extraEffect as Function2<*, *, *>
    composerImpl.endGroup(false)
    Effects.launched(extraList, onExtra, composerImpl)
    Effects.launched(Unit, TimelineBindEffect(viewModel, timelineState, null), composerImpl)
    Effects.launched(Unit, NavigationEffect(viewModel, navController, null), composerImpl)
    Effects.launched(Unit, PanelBindEffect(viewModel, panel, null), composerImpl)
    Effects.launched(playerState, TimelinePlayerEffect(timelineState, playerState, null), composerImpl)
    Effects.launched(Unit, FilePickEffect(timelineState, launcher, viewModel, context, onFilePicked, status, null), composerImpl)
    Effects.launched(playerState, ModifyBlockEffect(timelineState, modifyBlockState, projectFolder, playerState, extraItems, viewModel, null), composerImpl)
    Effects.launched(
        playerState,
        SelectionEffect(timelineState, viewModel, primaryItems, secondaryItems, extraItems, modifyBlockState, playerState, pendingState, null),
        composerImpl
    )
    Effects.launched(playerState, PanelNavigationEffect(panel, timelineState, navController, playerState, viewModel, extraItems, null), composerImpl)
    Effects.launched(playerState, PanelContextEffect(panel, viewModel, context, timelineState, null), composerImpl)
    val visible = panel.visible.value as Boolean
    composerImpl.startReplaceableGroup(-989243547)
    val timelineChanged = (timelineBits > 16384 && composerImpl.changed(timelineState)) || (changed and 0x6000) == 16384
    // The same test applied to the panel slot at bits 16-18: 0x30000 is the default value 196608
    // and 131072 is "changed".
    val visibilityInvalid = (((0x70000 and changed) xor 0x30000) > 131072 && composerImpl.changed(panel) ||
        (changed and 0x30000) == 131072) or timelineChanged
    var visibilityEffect = composerImpl.rememberedValue()
    if (visibilityInvalid || visibilityEffect === empty) {
        visibilityEffect = PanelVisibilityEffect(timelineState, panel, null)
        composerImpl.updateRememberedValue(visibilityEffect)
    }
    val onVisibility = visibilityEffect as Function2<*, *, *>
    composerImpl.endGroup(false)
    Effects.launched(visible, onVisibility, composerImpl)
    // Drives the timeline height below, for example 800 dp gives 240 dp.
    val screenHeightDp = (composerImpl.consume(LocalKeys.configuration) as Configuration).screenHeightDp

    // Outer column
    composerImpl.startReplaceableGroup(-483455358)
    val columnPolicy = ColumnPolicies.measurePolicy(Arrangements.top, Alignments.start, composerImpl)
    composerImpl.startReplaceableGroup(-1323940314)
    val columnHash = composerImpl.compoundKeyHash
    val columnLocals = composerImpl.currentLocalMap()
    val factory = UiNodeSetters.factory
    val columnMaterializer = androidx.compose.ui.layout.a.i(outerModifier)
    val columnFlags = (((((dirty and 0xe) shl 3) and 0x70) shl 9) and 0x1c00) or 6
    val hasUiApplier = composerImpl.applier is UiApplier
    // Nodes can be emitted only into a UiApplier. Any other applier throws before a node is
    // started.
    if (!hasUiApplier) {
        StateHelpers.invalidApplier()
        throw NullPointerException()
    }
    composerImpl.startReusableNode()
    if (composerImpl.inserting) {
        composerImpl.createNode(factory)
    } else {
        composerImpl.useNode()
    }
    val setMeasurePolicy = UiNodeSetters.setMeasurePolicy
    NodeUpdaters.set(composerImpl, columnPolicy, setMeasurePolicy)
    val setLocalMap = UiNodeSetters.setLocalMap
    NodeUpdaters.set(composerImpl, columnLocals, setLocalMap)
    val setCompoundKeyHash = UiNodeSetters.setCompoundKeyHash
    // The compound key hash is written into the node only on insert or when it differs from the
    // stored one.
    if (composerImpl.inserting || composerImpl.rememberedValue() != columnHash) {
        ComposeHelpers.updateCompoundKeyHash(columnHash, composerImpl, columnHash, setCompoundKeyHash)
    }
    GroupHelpers.materialize((columnFlags shr 3) and 0x70, columnMaterializer, SkippableUpdater(composerImpl), composerImpl, 2058660585)

    // Box holding the timeline and the overlay
    composerImpl.startReplaceableGroup(733328855)
    val boxPolicy = BoxLayouts.measurePolicy(Alignments.topStart, false, composerImpl)
    composerImpl.startReplaceableGroup(-1323940314)
    val boxHash = composerImpl.compoundKeyHash
    val boxLocals = composerImpl.currentLocalMap()
    val boxMaterializer = androidx.compose.ui.layout.a.i(emptyModifier)
    if (!hasUiApplier) {
        StateHelpers.invalidApplier()
        throw NullPointerException()
    }
    composerImpl.startReusableNode()
    if (composerImpl.inserting) {
        composerImpl.createNode(factory)
    } else {
        composerImpl.useNode()
    }
    NodeUpdaters.set(composerImpl, boxPolicy, setMeasurePolicy)
    NodeUpdaters.set(composerImpl, boxLocals, setLocalMap)
    if (composerImpl.inserting || composerImpl.rememberedValue() != boxHash) {
        ComposeHelpers.updateCompoundKeyHash(boxHash, composerImpl, boxHash, setCompoundKeyHash)
    }
    GroupHelpers.materialize(0, boxMaterializer, SkippableUpdater(composerImpl), composerImpl, 2058660585)
    val boxScope = androidx.compose.foundation.layout.b.a

    // Timeline area, 30% of the screen height
    val timelineModifier = androidx.compose.foundation.layout.d.b(emptyModifier, (screenHeightDp * 0.3).toFloat())
        .then(androidx.compose.foundation.layout.d.a)
    val timelineAlignment = Alignments.bottomCenter
    composerImpl.startReplaceableGroup(733328855)
    val timelinePolicy = BoxLayouts.measurePolicy(timelineAlignment, false, composerImpl)
    composerImpl.startReplaceableGroup(-1323940314)
    val timelineHash = composerImpl.compoundKeyHash
    val timelineLocals = composerImpl.currentLocalMap()
    val timelineMaterializer = androidx.compose.ui.layout.a.i(timelineModifier)
    if (!hasUiApplier) {
        StateHelpers.invalidApplier()
        throw NullPointerException()
    }
    composerImpl.startReusableNode()
    if (composerImpl.inserting) {
        composerImpl.createNode(factory)
    } else {
        composerImpl.useNode()
    }
    NodeUpdaters.set(composerImpl, timelinePolicy, setMeasurePolicy)
    NodeUpdaters.set(composerImpl, timelineLocals, setLocalMap)
    if (composerImpl.inserting || composerImpl.rememberedValue() != timelineHash) {
        ComposeHelpers.updateCompoundKeyHash(timelineHash, composerImpl, timelineHash, setCompoundKeyHash)
    }
    GroupHelpers.materialize(0, timelineMaterializer, SkippableUpdater(composerImpl), composerImpl, 2058660585)
    val fillSize = androidx.compose.foundation.layout.d.c
    composerImpl.startReplaceableGroup(654377188)
    // The tap callback captures only timelineState, so only that slot rebuilds it.
    val tapInvalid = (timelineBits > 16384 && composerImpl.changed(timelineState)) || (changed and 0x6000) == 16384
    var tap = composerImpl.rememberedValue()
    if (tapInvalid || tap === empty) {
        tap = TimelineLambda(timelineState, 1)
        composerImpl.updateRememberedValue(tap)
    }
    val onTap = tap as Function0<*>
    composerImpl.endGroup(false)
    // shifted and 0x70 passes the timeline's slot as the second parameter's slot.
    TimelineComposables.timeline(TapModifiers.onTap(fillSize, onTap, composerImpl, 6), timelineState, progress.current(), composerImpl, shifted and 0x70, 0)
    ComposeHelpers.endGroups(composerImpl, false, true, false, false)
    composerImpl.startReplaceableGroup(-1775955654)
    // Blocks touches while the panel is animating
    if (panel.isOpening() || panel.isClosing()) {
        BoxLayouts.overlay(TapModifiers.onTap(boxScope.b(), OverlayActions.consume, composerImpl, 384), composerImpl, 0)
    }
    ComposeHelpers.endGroups(composerImpl, false, false, true, false)
    composerImpl.endGroup(false)
    modifyBlockBody(
        timelineState, modifyBlockState, panel,
        NavigateLambda(timelineState, navController, viewModel, projectFolder, mode),
        ExportLambda(coroutineScope, viewModel, projectFolder, mode, 0),
        ExportLambda(coroutineScope, viewModel, projectFolder, mode, 1),
        ApplyLambda(23, modifyBlockState, playerState),
        ViewModelLambda(viewModel, 1),
        composerImpl,
        ((dirty shr 12) and 0xe) or ((dirty shr 15) and 0x70) or (shifted and 0x380),
        0
    )
    composerImpl.endGroup(false)
    composerImpl.endGroup(true)
    composerImpl.endGroup(false)
    composerImpl.endGroup(false)
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateBlock = EditorRestartLambda(
            outerModifier, projectFolder, mode, playerState, timelineState, panel, modifyBlockState, viewModel, navController,
            onFilePicked, changed, defaults
        )
    }
}

fun SentenceRecord.toRawSentence(): RawSentence {
    val sentence = sentence
    val content = sentence.content
    val text = content.text
    val rawText = content.rawText
    // Two whole-millisecond values, start and exclusive end, each truncated: a 1.5 s to 3.2 s
    // range gives [1500, 3200].
    val times = listOf(sentence.range.start.inWholeMilliseconds, sentence.range.endExclusive.inWholeMilliseconds)
    return RawSentence(text, rawText, times, speaker.id, sentence.id, sentence.content.tag)
}

// Penalty for runs of five or more equal cells in a row (or column): each run scores its length minus two.
fun runPenalty(matrix: BlockRunner, net: Boolean): Int {
    // With net true, rows are walked as cells[row][column]. With net false, columns are walked.
    val outer = if (net) matrix.height else matrix.width
    val inner = if (net) matrix.width else matrix.height
    val cells = matrix.cells as Array<ByteArray>
    var penalty = 0
    for (i in 0 until outer) {
        // The -1 start cannot over-count: the first cell either starts a run or raises run from 0,
        // giving 1 either way.
        var previous: Byte = -1
        var run = 0
        for (j in 0 until inner) {
            val cell = if (net) cells[i][j] else cells[j][i]
            if (cell == previous) {
                run++
            } else {
                // A run of 7 adds 5, and runs of 4 or fewer add nothing.
                if (run >= 5) {
                    penalty += run - 2
                }
                run = 1
                previous = cell
            }
        }
        // Flushes the last run of each line, so runs never carry into the next line.
        if (run >= 5) {
            penalty += run - 2
        }
    }
    return penalty
}

fun ChannelApi<*>.closeChannelWithCause(cause: Throwable?) {
    var exception: CancellationException? = null
    // A null cause cancels with no exception. A CancellationException is passed through unchanged.
    // Any other throwable is wrapped so the original stays reachable as the cause.
    if (cause != null) {
        if (cause is CancellationException) {
            exception = cause
        }
        if (exception == null) {
            val wrapped = CancellationException("Channel was consumed, consumer had failed")
            wrapped.initCause(cause)
            exception = wrapped
        }
    }
    cancel(exception)
}

// Topological sort of the providers; throws when some components depend on each other in a cycle.
fun checkDependencyGraph(list: ArrayList<ComponentSpec>) {
    val hashMap = HashMap<Key, MutableSet<DependencyNode>>(list.size)
    var processed = 0
    for (component in list) {
        val node = DependencyNode(component)
        for (type in component.providedTypes) {
            // Kind 0 means a single provider. Any other kind contributes to a set, which may have
            // many providers.
            val isSet = component.kind != 0
            val key = Key(type, isSet)
            if (!hashMap.containsKey(key)) {
                hashMap.put(key, HashSet())
            }
            val set = hashMap.get(key)!!
            // A second provider for a non-set type throws before any edge is built.
            if (!set.isEmpty() && !isSet) {
                throw IllegalArgumentException(String.format("Multiple components provide %s.", type))
            }
            set.add(node)
        }
    }
    for (nodes in hashMap.values) {
        for (node in nodes) {
            for (dependency in node.component.dependencies) {
                // Only dependencies with injection 0 become edges. Other dependencies, and types
                // nobody provides, never hold back ordering.
                if (dependency.injection == 0) {
                    // A dependency of kind 2 is looked up among set providers.
                    val isSet = dependency.kind == 2
                    val providers = hashMap.get(Key(dependency.type, isSet)) ?: continue
                    for (provider in providers) {
                        node.dependencies.add(provider)
                        provider.dependents.add(node)
                    }
                }
            }
        }
    }
    // A component providing several types sits in several sets, and this set keeps one node per
    // component.
    val hashSet = HashSet<DependencyNode>()
    for (nodes in hashMap.values) {
        hashSet.addAll(nodes)
    }
    val roots = HashSet<DependencyNode>()
    for (node in hashSet) {
        if (node.dependents.isEmpty()) {
            roots.add(node)
        }
    }
    // Peels off nodes with no remaining dependents, and each removal may free its dependencies.
    // Nodes in a cycle never reach zero dependents, so processed stays below list.size.
    while (!roots.isEmpty()) {
        val node = roots.iterator().next()
        roots.remove(node)
        processed++
        for (dependency in node.dependencies) {
            dependency.dependents.remove(node)
            if (dependency.dependents.isEmpty()) {
                roots.add(dependency)
            }
        }
    }
    if (processed == list.size) {
        return
    }
    val arrayList = ArrayList<ComponentSpec>()
    for (node in hashSet) {
        // Reports the components that still have both dependents and dependencies after peeling.
        if (!node.dependents.isEmpty() && !node.dependencies.isEmpty()) {
            arrayList.add(node.component)
        }
    }
    throw CyclicDependencyException(arrayList)
}

fun sameInt(first: Int, second: Int): Boolean {
    return first == second
}

/**
 * Walks the tree depth-first in pre-order. The set keeps first-seen order and ignores repeats,
 * though a repeated node's children are still walked.
 */
fun collectNodes(list: List<Node>, linkedHashSet: LinkedHashSet<Node>) {
    for (node in list) {
        linkedHashSet.add(node)
        collectNodes(node.children, linkedHashSet)
    }
}

@Throws(IOException::class)
fun AssetManager.readAssetText(source: String): String {
    // use closes the reader and stream even when reading throws. The whole asset is decoded as
    // UTF-8 and held in memory.
    val stream = open(source)
    return stream.use { inputStream ->
        InputStreamReader(inputStream, Charsets.UTF_8).use { reader -> reader.readText() }
    }
}

fun showStyledToast(context: Context?, sequence: CharSequence?, style: ToastStyle) {
    // A null context or null text shows nothing.
    if (sequence != null && context != null) {
        val toast = ToastBuilder()
        toast.message = sequence.toString()
        val gravity = style.gravity
        // Gravity and vertical offset are applied only when set, otherwise the builder's values
        // stay. The horizontal offset is always 0.
        if (gravity != null) {
            toast.gravity = gravity.toInt()
        }
        val offsetY = style.offsetY
        if (offsetY != null) {
            toast.offsetY = offsetY.toInt()
        }
        toast.offsetX = 0
        toast.icon = style.icon
        toast.background = style.background
        toast.textColor = style.textColor
        // longDuration is only ever switched on here, never off.
        if (style.longDuration) {
            toast.longDuration = true
        }
        toast.show(context)
    }
}

fun Context?.showToast(messageRes: Int) {
    val style = ToastStyles.standard
    // A null receiver does nothing. getString throws Resources.NotFoundException for an unknown
    // id.
    if (this != null) {
        showStyledToast(this, getString(messageRes), style)
    }
}
