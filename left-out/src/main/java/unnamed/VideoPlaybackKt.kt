/*
 * Composes a video player in a box. ProgressBar resolves omitted parameters from the defaults
 * bitmask and remembers a per-state duration holder, a paused-time state, a coroutine scope and a
 * disposable-state holder. It launches effects keyed on the playback position, the media source
 * snapshot and the state, and a disposable effect keyed on state receives all of these through
 * PlayerDisposable. The box holds an AndroidView built and updated from pausedTime, plus an
 * overlay filled with trackColor while showOverlay is true. The restart scope re-invokes
 * ProgressBar with the resolved arguments.
 */
package unnamed

import android.content.Context
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.Duration

@JvmField
val defaultIndex: Int = 0

@JvmField
val trackColor: Long = androidx.compose.ui.graphics.a.b(436207615)

fun ProgressBar(
    modifier: UiModifier,
    state: PlaybackState,
    contentModifier: UiModifier?,
    content: Content?,
    composer: ComposeContext,
    changed: Int,
    defaults: Int
) {
    val w = composer as ComposeContextImpl
    w.startRestartGroup(1610212786)
    val emptyModifier = EmptyModifier.INSTANCE
    // Bit value 4 in defaults marks contentModifier as omitted and 8 marks content, so those fall
    // back to EmptyModifier and DefaultContent.
    val finalContentModifier = if ((defaults and 4) != 0) emptyModifier else contentModifier
    val finalContent = if ((defaults and 8) != 0) DefaultContent() else content
    val context = w.consume(AndroidLocals.localContext) as Context

    w.startReplaceableGroup(-1315776246)
    val stateChanged = w.changed(state)
    var durationSlot: Any? = w.nextSlot()
    val empty = ComposerCompanion.empty
    // Keyed on state, so a new state starts from duration 0 instead of inheriting the previous
    // one.
    if (stateChanged || durationSlot === empty) {
        val lazyInstance = LazyInstances.instance
        durationSlot = LongValueState(0L)
        w.updateValue(durationSlot)
    }
    val durationHolder = durationSlot as MutableLongValue
    w.end(false)

    val lifecycleOwner = w.consume(AndroidLocals.localLifecycleOwner) as LifecycleOwnerRef
    w.startReplaceableGroup(-1315776103)
    var pausedSlot: Any? = w.nextSlot()
    // Created once and not keyed on state, so pausedTime outlives state changes and is shared by
    // every effect below.
    if (pausedSlot === empty) {
        pausedSlot = ComposeStates.mutableState(null)
        w.updateValue(pausedSlot)
    }
    val pausedTime = pausedSlot as MutableValueState
    w.end(false)

    Effects.launchedEffect(
        state.position.value as Duration,
        PositionEffect(lifecycleOwner, context, state, pausedTime, null),
        w
    )
    Effects.launchedEffect(state.mediaSource.snapshot(), SourceEffect(state, pausedTime, null), w)
    Effects.launchedEffect(state, StateEffect(state, pausedTime, null), w)

    // The scope is created once for this call site and reused across recompositions.
    var scopeSlot: Any? = OutlinedGroups.startGroupsAndNextSlot(w, 773894976, -492369756)
    if (scopeSlot === empty) {
        val compositionScope = Effects.createCompositionScope(EmptyCoroutineContext, w)
        val canceller = ScopeCanceller(compositionScope)
        w.updateValue(canceller)
        scopeSlot = canceller
    }
    w.end(false)
    val scope = (scopeSlot as ScopeCanceller).scope

    var disposableSlot: Any? = OutlinedCalls.endThenStartGroup(w, false, -1315774728)
    if (disposableSlot === empty) {
        disposableSlot = ComposeStates.mutableState(null)
        w.updateValue(disposableSlot)
    }
    val disposableState = disposableSlot as MutableValueState
    w.end(false)

    Effects.disposableEffect(
        state,
        PlayerDisposable(lifecycleOwner, finalContent, context, state, pausedTime, durationHolder, scope, disposableState),
        w
    )

    // Box layout node
    val alignment = Alignments.defaultAlignment
    w.startReplaceableGroup(733328855)
    val measurePolicy = BoxLayouts.rememberMeasurePolicy(alignment, false, w)
    w.startReplaceableGroup(-1323940314)
    val keyHash = w.compoundKeyHash
    val locals = w.currentLocals()
    val nodeFactory = UiNodeCompanion.nodeFactory
    val materializer = androidx.compose.ui.layout.a.i(modifier)
    // For any changed value the shifted bits land above 0x1c00, so this is always 6, and the
    // materialize argument (6 shr 3) and 0x70 is 0.
    val groupChanged = ((((((changed and 0xe) or 0x30) shl 3) and 0x70) shl 9) and 0x1c00) or 6
    if (w.applier !is UiApplier) {
        ComposeStates.invalidApplier()
    }
    w.startReusableNode()
    // A new node is created only while inserting; otherwise the existing node is reused and its
    // setters are applied.
    if (w.inserting) {
        w.createNode(nodeFactory)
    } else {
        w.useNode()
    }
    ComposeUpdaters.set(w, measurePolicy, UiNodeCompanion.setMeasurePolicy)
    ComposeUpdaters.set(w, locals, UiNodeCompanion.setLocals)
    val setKeyHash = UiNodeCompanion.setKeyHash
    if (w.inserting || w.nextSlot() != keyHash) {
        OutlinedGroups.updateCompositeKeyHash(keyHash, w, keyHash, setKeyHash)
    }
    OutlinedCalls.materialize((groupChanged shr 3) and 0x70, materializer, SkippableUpdate(w), w, 2058660585)

    val boxScope = androidx.compose.foundation.layout.b.a
    val aspectRatio = state.aspectRatio
    // Only ratios above 1 add an aspect-ratio modifier: 1.78 applies it, while 0.56, 0 and NaN
    // leave sizing to finalContentModifier, which must be non-null here.
    val viewModifier = finalContentModifier!!.then(
        if (aspectRatio == 0.0f || !(aspectRatio > 1.0f)) emptyModifier
        else androidx.compose.foundation.layout.a.d(aspectRatio)
    )
    val viewFactory = ContextStateLambda(5, context, pausedTime)
    w.startReplaceableGroup(73974934)
    var updateSlot: Any? = w.nextSlot()
    if (updateSlot === empty) {
        updateSlot = StateLambda(pausedTime, 2)
        w.updateValue(updateSlot)
    }
    val update = updateSlot as Function1<*, *>
    w.end(false)
    AndroidViewHost.androidView(viewFactory, viewModifier, update, w, 384, 0)

    w.startReplaceableGroup(-1315770178)
    if (state.showOverlay.value as Boolean) {
        val overlayModifier = boxScope.b()
        val shape = Shapes.defaultShape
        androidx.compose.foundation.layout.a.b(androidx.compose.foundation.a.d(overlayModifier, trackColor, shape), w)
    }
    OutlinedGroups.endGroups(w, false, false, true, false)
    w.end(false)

    val restartScope = w.endRestartGroup()
    if (restartScope != null) {
        // Passes the resolved contentModifier and content together with the original defaults
        // bits.
        restartScope.block = RestartLambda(modifier, state, finalContentModifier, finalContent, changed, defaults, 3)
    }
}
