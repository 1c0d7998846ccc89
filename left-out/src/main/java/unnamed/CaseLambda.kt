/*
 * Runs one shared single-argument lambda whose behaviour is chosen by caseIndex. invoke switches
 * on the index and either handles the case inline or forwards it to one of four helpers grouped by
 * the kind of argument: buildResult for effect setups that return a disposal, drawContent for
 * drawing, placeChildren for layout placement and handleCompletion for completion cleanup. Each
 * helper switches on caseIndex again, so an index with no branch of its own in a helper lands in
 * that helper's else branch. The three captures are fixed at construction and read on every call,
 * and their types depend on the case, so a mismatched capture fails with ClassCastException at its
 * cast.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.viewinterop.AndroidViewHolder
import com.rennovel.foundation.log.Log
import com.rennovel.voice.editor.manager.record.AsrResult
import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSentence
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlin.time.Duration

/**
 * Single-argument lambda shared by many call sites: [caseIndex] selects the behaviour and
 * the three captures are interpreted differently by each case.
 */
class CaseLambda(
    @JvmField val firstCapture: Any?,
    @JvmField val secondCapture: Any?,
    @JvmField val thirdCapture: Any?,
    @JvmField val caseIndex: Int
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Performs a registration and returns an EffectDisposal that undoes it. invoke calls it for
     * cases 0, 1, 15, 16 and 20, and case 20 has no branch here, so it runs the else branch.
     */
    fun buildResult(): EffectDisposal {
        return when (caseIndex) {
            0 -> {
                val dispatcher = firstCapture as CallbackDispatcher
                val owner = secondCapture as OwnerHandle
                val callback = thirdCapture as DispatcherCallback
                // The callback is registered right away, and the returned CallbackDisposal keeps
                // the same callback so that removal can find it later.
                dispatcher.addCallback(owner, callback)
                CallbackDisposal(callback, 1)
            }
            1 -> {
                val list = firstCapture as ObservableList
                val holder = thirdCapture as EntryHolder
                // Nothing is registered in this case: the list, the key capture and the holder are
                // only packed into the disposal action.
                DisposeAction(list, secondCapture, holder, 0)
            }
            15 -> {
                val state = thirdCapture as MutableValue
                // The observer writes each value it receives into the captured MutableValue, which
                // mirrors the observable data into that state.
                val observer = ValueObserver { value -> state.value = value }
                val data = firstCapture as ObservableData
                data.observe(secondCapture as OwnerHandle, observer)
                ObserverDisposal(6, data, observer)
            }
            16 -> {
                val store = firstCapture as SavedStateStore
                // The duplicate check comes before any change, so a key that is already registered
                // throws and leaves both maps unchanged.
                if (store.registries.containsKey(secondCapture)) {
                    throw IllegalArgumentException("Key $secondCapture was used multiple times ")
                }
                // Any saved state under this key is dropped before the new registry is stored, so
                // the new registry starts without it.
                store.savedStates.remove(secondCapture)
                val registries = store.registries
                val registry = thirdCapture as StateEntryRegistry
                registries.put(secondCapture, registry)
                DisposeAction(registry, store, secondCapture)
            }
            else -> {
                val list = firstCapture as ObservableList
                val entry = secondCapture as BackStackItem
                // The entry is added to the list at setup time, and the returned action gets the
                // callback, the entry and the list so it can reverse the addition.
                list.add(entry)
                val callback = thirdCapture as EntryCallback
                DisposeAction(callback, entry, list)
            }
        }
    }

    /**
     * Draw step for case 12, which paints a text field, and for case 17, which reaches the else
     * branch and draws an Android view.
     */
    fun drawContent(scope: DrawingScope) {
        when (caseIndex) {
            12 -> {
                val state = firstCapture as TextFieldDrawState
                // Without a layout result, nothing is drawn, not even the selection.
                val holder = state.layoutResult()
                if (holder != null) {
                    val value = secondCapture as TextInputValue
                    val offsetMap = thirdCapture as OffsetMap
                    val canvas = scope.drawingContext().canvas()
                    val collapsed = TextRanges.isCollapsed(value.selection)
                    val layout = holder.value
                    // Selection highlight
                    if (!collapsed) {
                        val selection = value.selection
                        // The selection bounds are converted into transformed offsets before the
                        // path is built, because the layout holds the transformed text. A reversed
                        // selection still yields start at or below end, since min and max are
                        // taken.
                        val start = offsetMap.toTransformed(TextRanges.min(selection))
                        val end = offsetMap.toTransformed(TextRanges.max(selection))
                        if (start != end) {
                            val paragraphs = layout.paragraphs
                            val intrinsics = paragraphs.intrinsics
                            // This guard throws IllegalArgumentException for a negative start, for
                            // start after end, or for an end past the text length. With a text of
                            // length 5, end 6 throws.
                            if (start < 0 || start > end || end > intrinsics.source.raw.length) {
                                val message = TextFormat.messageBuilder("Start(", start, ") or End(", end, ") is out of range [0..")
                                    .append(intrinsics.source.raw.length).append("), or start > end!").toString()
                                throw IllegalArgumentException(message)
                            }
                            val path: PathHandle
                            if (start == end) {
                                path = androidx.compose.ui.graphics.a.f()
                            } else {
                                path = androidx.compose.ui.graphics.a.f()
                                // Adds a path segment for each paragraph that overlaps the
                                // start..end range, so a selection spanning several paragraphs
                                // becomes one path.
                                ParagraphSearch.forEachInRange(
                                    paragraphs.paragraphList,
                                    RangeFactory.range(start, end),
                                    PathSegmentCollector(path, start, end)
                                )
                            }
                            canvas.drawPath(path, state.selectionPaint)
                        }
                    }
                    // Clip when the text overflows its bounds and overflow is not visible
                    val size = layout.size
                    val bounds = layout.paragraphs
                    // The packed size keeps the width in the high 32 bits and the height in the
                    // low 32 bits. A packed value of (200 shl 32) or 50 gives a width of 200 and a
                    // height of 50. The text overflows if either dimension is smaller than the
                    // paragraphs need or if the max line count was exceeded.
                    val overflows = (size shr 32).toInt() < bounds.width || bounds.didExceedMaxLines ||
                        (size and 0xffffffffL).toInt() < bounds.height
                    val input = layout.input
                    var clipped = false
                    // Clipping is applied only when the text overflows and the overflow setting
                    // does not match the mode tested here.
                    if (overflows && !OverflowCodes.matches(input.overflow, 3)) {
                        clipped = true
                    }
                    if (clipped) {
                        val packedSize = layout.size
                        val rect = Rects.fromOffsetAndSize(
                            Position2D.ZERO,
                            SizeMath.toSize((packedSize shr 32).toInt(), (packedSize and 0xffffffffL).toInt())
                        )
                        // The canvas state is saved before the clip so that the restore in the
                        // finally block removes the clip even if painting throws.
                        canvas.save()
                        CanvasHandle.clipRect(canvas, rect)
                    }
                    val span = input.style.span
                    val shadowValue = span.shadow
                    val foreground = span.foreground
                    // A missing shadow, decoration or draw style falls back to the NONE or DEFAULT
                    // constant, so the paint calls always receive non-null values.
                    val shadow = shadowValue ?: ShadowSpec.NONE
                    val decorationValue = span.decoration
                    val decoration = decorationValue ?: DecorationSpec.NONE
                    val drawStyleValue = span.drawStyle
                    val drawStyle = drawStyleValue ?: SolidFill.DEFAULT
                    try {
                        val brush = foreground.brush()
                        val unspecified = NoForeground.instance
                        // A brush foreground is painted through the brush path. Otherwise a plain
                        // colour is used, and the unspecified foreground maps to alpha 1 or
                        // Colors.UNSPECIFIED.
                        if (brush != null) {
                            val alpha = if (foreground !== unspecified) foreground.alpha() else 1.0f
                            ParagraphSet.paintBrush(layout.paragraphs, canvas, brush, alpha, decoration, shadow, drawStyle)
                        } else {
                            val color = if (foreground !== unspecified) foreground.color() else Colors.UNSPECIFIED
                            ParagraphSet.paintColor(layout.paragraphs, canvas, color, decoration, shadow, drawStyle)
                        }
                    } finally {
                        if (clipped) {
                            canvas.restore()
                        }
                    }
                }
            }
            else -> {
                val holder = firstCapture as AndroidViewHolder
                val layoutNode = secondCapture as LayoutNode
                val view = thirdCapture as AndroidViewHolder
                val canvas = scope.drawingContext().canvas()
                // A GONE view is skipped entirely, so the flag below is never set for it.
                if (holder.view.visibility != View.GONE) {
                    // The flag is set only for the duration of the draw and cleared right after
                    // it.
                    holder.y0 = true
                    val composeView = layoutNode.owner as? AndroidComposeView
                    // The view is drawn onto the native canvas only when the layout node's owner
                    // is an AndroidComposeView; otherwise just the flag toggles.
                    if (composeView != null) {
                        val nativeCanvas = CanvasConversions.nativeCanvas(canvas)
                        composeView.androidViewsHandler
                        view.draw(nativeCanvas)
                    }
                    holder.y0 = false
                }
            }
        }
    }

    /**
     * Places measured children for cases 5 through 9, and case 9 reaches the else branch, which
     * performs flow layout.
     */
    fun placeChildren(scope: PlacementContext) {
        when (caseIndex) {
            5 -> {
                val node = firstCapture as OffsetModifierNode
                // An RTL-aware node uses placeRelative, which can mirror the x offset in
                // right-to-left layouts, while the other branch places at the absolute position.
                if (node.rtlAware) {
                    val measured = secondCapture as MeasuredItem
                    val measureScope = thirdCapture as MeasureScopeHandle
                    PlacementContext.placeRelative(
                        scope,
                        measured,
                        measureScope.roundToPx(node.offsetX),
                        measureScope.roundToPx(node.offsetY)
                    )
                } else {
                    val measured = secondCapture as MeasuredItem
                    val measureScope = thirdCapture as MeasureScopeHandle
                    val x = measureScope.roundToPx(node.offsetX)
                    val y = measureScope.roundToPx(node.offsetY)
                    PlacementContext.place(measured, x, y, 0.0f)
                }
            }
            6 -> {
                val node = firstCapture as PixelOffsetNode
                // The offset function is called with the measure scope at each placement, so the
                // offset is read at placement time and not at measure time. The packed result
                // keeps x in the high 32 bits and y in the low 32 bits: (3 shl 32) or 7 gives x 3
                // and y 7.
                val position = ((node.offset as (Any?) -> Any?).invoke(secondCapture as MeasureScopeHandle) as IntPosition).packed
                if (node.rtlAware) {
                    PlacementContext.placeRelativeWithLayer(
                        scope,
                        thirdCapture as MeasuredItem,
                        (position shr 32).toInt(),
                        (position and 0xffffffffL).toInt()
                    )
                } else {
                    PlacementContext.placeWithLayer(
                        scope,
                        thirdCapture as MeasuredItem,
                        (position shr 32).toInt(),
                        (position and 0xffffffffL).toInt(),
                        null,
                        12
                    )
                }
            }
            7 -> {
                val node = firstCapture as DpOffsetNode
                if (node.rtlAware) {
                    val measured = secondCapture as MeasuredItem
                    val measureScope = thirdCapture as MeasureScopeHandle
                    PlacementContext.placeRelative(
                        scope,
                        measured,
                        measureScope.roundToPx(node.offsetX),
                        measureScope.roundToPx(node.offsetY)
                    )
                } else {
                    val measured = secondCapture as MeasuredItem
                    val measureScope = thirdCapture as MeasureScopeHandle
                    val x = measureScope.roundToPx(node.offsetX)
                    val y = measureScope.roundToPx(node.offsetY)
                    PlacementContext.place(measured, x, y, 0.0f)
                }
            }
            8 -> {
                val measured = firstCapture as MeasuredItem
                val measureScope = secondCapture as MeasureScopeHandle
                val node = thirdCapture as PaddingValuesNode
                // The left padding is resolved for the current layout direction, so in
                // right-to-left layouts it can come from the end padding.
                val x = measureScope.roundToPx(node.padding.leftFor(measureScope.layoutDirection))
                val y = measureScope.roundToPx(node.padding.top())
                PlacementContext.place(measured, x, y, 0.0f)
            }
            else -> {
                val policy = firstCapture as FlowMeasurePolicy
                val line = secondCapture as LineResult
                val layoutDirection = (thirdCapture as MeasureScopeHandle).layoutDirection
                // The loop covers startIndex inclusive to endIndex exclusive. mainAxisPositions is
                // indexed relative to startIndex, so for a line from 4 until 7, index 5 reads
                // positions[1].
                for (index in line.startIndex until line.endIndex) {
                    // The non-null assertion throws if a child in this line has no placeable.
                    val measured = policy.placeables[index]!!
                    val data = (policy.measurables[index] as MeasurableItem).parentData() as? RowColumnData
                    // A child's own cross alignment in its parent data overrides the policy
                    // default.
                    val alignment = data?.crossAlignment ?: policy.crossAxisAlignment
                    val horizontal = LayoutAxis.Horizontal
                    val orientation = policy.orientation
                    val crossSize = if (orientation == horizontal) measured.height else measured.width
                    val crossPosition = alignment.align(
                        line.crossAxisSize - crossSize,
                        if (orientation == horizontal) LayoutDir.Ltr else layoutDirection
                    )
                    val start = line.startIndex
                    val positions = line.mainAxisPositions
                    if (orientation == horizontal) {
                        val mainPosition = positions[index - start]
                        PlacementContext.place(measured, mainPosition, crossPosition, 0.0f)
                    } else {
                        val mainPosition = positions[index - start]
                        PlacementContext.place(measured, crossPosition, mainPosition, 0.0f)
                    }
                }
            }
        }
    }

    /**
     * Completion handler for cases 18, 23 and 26. Any other index reaching it, such as 25, runs
     * the else branch.
     */
    fun handleCompletion(cause: Throwable?) {
        when (caseIndex) {
            18 -> {
                (firstCapture as (Any?) -> Any?).invoke(cause)
                val holder = secondCapture as ChannelHolder
                (holder.channel as EventChannel).closeWith(cause)
                // Hand every element still buffered to the undelivered-element callback
                do {
                    var element = (holder.channel as EventChannel).poll()
                    // A failure result from poll counts as no element, so the loop ends when the
                    // channel is empty or closed.
                    if (element is ChannelFailure) {
                        element = null
                    }
                    val delivered = if (element == null) {
                        null
                    } else {
                        (thirdCapture as (Any?, Any?) -> Any?).invoke(element, cause)
                        Unit
                    }
                } while (delivered != null)
            }
            23 -> {
                val observer = secondCapture as ViewTreeObserver
                val hook = thirdCapture as PreDrawHook
                // A dead observer makes this throw NullPointerException before any removal is
                // attempted.
                if (!observer.isAlive) {
                    throw NullPointerException()
                }
                observer.removeOnPreDrawListener(hook)
            }
            26 -> {
                // The marker means no element is held, so there is nothing to hand to the
                // undelivered-element callback.
                if (firstCapture !== ChannelSymbols.EMPTY_MARKER) {
                    val onUndelivered = (secondCapture as BufferedChannelCore).onUndeliveredElement
                    val context = (thirdCapture as SelectClauseImpl).context
                    // invokeSafely returns a failure instead of throwing, and that failure goes to
                    // the coroutine context's error handling.
                    val failure = UndeliveredElements.invokeSafely(onUndelivered, firstCapture, null)
                    if (failure != null) {
                        CoroutineErrors.handle(context, failure)
                    }
                }
            }
            else -> {
                val function = firstCapture as (Any?) -> Any?
                val context = thirdCapture as CoroutineContext
                // Same delivery as case 26, except that the callback and element come straight
                // from the captures and the context is the third capture.
                val failure = UndeliveredElements.invokeSafely(function, secondCapture, null)
                if (failure != null) {
                    CoroutineErrors.handle(context, failure)
                }
            }
        }
    }

    /**
     * The main entry point. Each case casts the argument to the type that case expects and returns
     * either Unit or a case-specific result.
     */
    override fun invoke(p1: Any?): Any? {
        // f is shared by case 2, where it is the default for scaleY, and case 4, where it becomes
        // the direction sign.
        var f = 1.0f
        return when (caseIndex) {
            0 -> buildResult()
            1 -> buildResult()
            2 -> {
                val alphaState = firstCapture as StateValue?
                val alpha = if (alphaState != null) (alphaState.value as Number).toFloat() else 1.0f
                val layerScope = p1 as ReusableLayerScope
                layerScope.setAlpha(alpha)
                val scaleState = secondCapture as StateValue?
                layerScope.setScaleX(if (scaleState != null) (scaleState.value as Number).toFloat() else 1.0f)
                layerScope.setScaleY(if (scaleState != null) (scaleState.value as Number).toFloat() else f)
                val pivotState = thirdCapture as StateValue?
                layerScope.setPivot(if (pivotState != null) (pivotState.value as PivotPoint).packed else PivotPoint.DEFAULT)
                Unit
            }
            3 -> {
                val phase = p1 as TransitionPhase
                // PreEnter prefers the enter transition's scale origin and PostExit prefers the
                // exit transition's, each falling back to the other. Visible uses the first
                // capture directly.
                val pivot: PivotPoint? = when (phase) {
                    TransitionPhase.Visible -> firstCapture as PivotPoint?
                    TransitionPhase.PreEnter -> {
                        val enterScale = (secondCapture as EnterSpec).data.scale
                        if (enterScale != null) {
                            PivotPoint(enterScale.origin)
                        } else {
                            val exitScale = (thirdCapture as ExitSpec).data.scale
                            if (exitScale != null) PivotPoint(exitScale.origin) else null
                        }
                    }
                    TransitionPhase.PostExit -> {
                        val exitScale = (thirdCapture as ExitSpec).data.scale
                        if (exitScale != null) {
                            PivotPoint(exitScale.origin)
                        } else {
                            val enterScale = (secondCapture as EnterSpec).data.scale
                            if (enterScale != null) PivotPoint(enterScale.origin) else null
                        }
                    }
                }
                // If no pivot is found, the result still carries PivotPoint.DEFAULT, so it is
                // never null.
                val packed = if (pivot != null) pivot.packed else PivotPoint.DEFAULT
                PivotPoint(packed)
            }
            4 -> {
                val floatValue = (p1 as Number).toFloat()
                // The sign is -1 unless the node is in reverse direction, and it is applied both
                // to the requested delta and to the consumed amount, so the two are compared in
                // the same direction.
                if (!(firstCapture as ScrollingNode).reverseDirection) {
                    f = -1.0f
                }
                val scaled = f * floatValue
                val consumed = (secondCapture as ScrollScopeHandle).scrollBy(scaled) * f
                // With a delta of 10 and no reverse direction, scrollBy receives -10. If it
                // returns -6, consumed is 6, which is below 10, so the animation job is cancelled.
                if (Math.abs(consumed) < Math.abs(floatValue)) {
                    val job = thirdCapture as AnimationJob
                    val message = "Scroll animation cancelled because scroll was not consumed ($consumed < $floatValue)"
                    val cancellation = CancellationException(message)
                    // initCause(null) is called right after construction, so this exception never
                    // gets a cause set later.
                    cancellation.initCause(null)
                    job.cancel(cancellation)
                }
                Unit
            }
            5 -> {
                placeChildren(p1 as PlacementContext)
                Unit
            }
            6 -> {
                placeChildren(p1 as PlacementContext)
                Unit
            }
            7 -> {
                placeChildren(p1 as PlacementContext)
                Unit
            }
            8 -> {
                placeChildren(p1 as PlacementContext)
                Unit
            }
            9 -> {
                placeChildren(p1 as PlacementContext)
                Unit
            }
            10 -> {
                val intValue = (p1 as Number).toInt()
                // The item source is fetched through the captured function on every call, so the
                // bounds check uses the current count.
                val source = (firstCapture as () -> Any?).invoke() as ItemSource
                // Valid indexes are 0 through count minus 1. With 5 items, index 5 throws
                // IllegalArgumentException before any launch.
                if (intValue < 0 || intValue >= (source as IndexedItemSource).count()) {
                    val message = SupportCalls.messageBuilder("Can't scroll to index ", intValue, ", it is out of bounds [0, ")
                        .append((source as IndexedItemSource).count()).append(')').toString()
                    throw IllegalArgumentException(message)
                }
                // The scroll runs in a coroutine launched on the captured scope, and true is
                // returned without waiting for it to finish.
                ScopeLaunch.launchDefault(
                    secondCapture as ScopeHandle,
                    null,
                    null,
                    ScrollToIndexBlock(thirdCapture as ListScrollState, intValue, null),
                    3
                )
                true
            }
            11 -> {
                val value = p1 as TextInputValue
                (secondCapture as MutableValue).value = value
                val textState = thirdCapture as MutableValue
                // The comparison happens before the text state is overwritten. A new value with
                // the same text "ab" but a different selection updates the stored values without
                // calling the callback.
                val changed = (textState.value as String?) != value.text.raw
                val text = value.text
                textState.value = text.raw
                if (changed) {
                    (firstCapture as (Any?) -> Any?).invoke(text.raw)
                }
                Unit
            }
            12 -> {
                drawContent(p1 as DrawingScope)
                Unit
            }
            13 -> {
                val receiver = p1 as SemanticsReceiver
                val title = firstCapture as String
                // The title is always set as the label, while the close action is added only while
                // the drawer's current swipe value is Open.
                val key = SemanticKeys.LABEL
                key.assign(receiver, title)
                val drawer = secondCapture as DrawerStateHolder
                if ((drawer.swipeState.current.value as DrawerPosition) == DrawerPosition.Open) {
                    val callback = CloseDrawerCallback(1, drawer, thirdCapture as ScopeHandle)
                    val action = SemanticActions.CLOSE
                    val spec = ActionSpec(null, callback)
                    (receiver as SemanticsConfig).set(action, spec)
                }
                Unit
            }
            14 -> {
                // Starts the tap animation in the captured scope and returns at once.
                ScopeLaunch.launchDefault(
                    firstCapture as ScopeHandle,
                    null,
                    null,
                    TapAnimationBlock(secondCapture as InteractionTarget, thirdCapture as StateValue, null),
                    3
                )
                Unit
            }
            15 -> buildResult()
            16 -> buildResult()
            17 -> {
                drawContent(p1 as DrawingScope)
                Unit
            }
            18 -> {
                handleCompletion(p1 as Throwable?)
                Unit
            }
            19 -> {
                val entry = p1 as BackStackItem
                val destination: NavTarget? = entry.destination
                // With no destination, or when navigate returns null, the result is null.
                if (destination != null) {
                    val navigator = firstCapture as NavigatorBase
                    entry.arguments()
                    SupportCalls.consume(thirdCapture)
                    val target = navigator.navigate(destination)
                    if (target != null) {
                        // When the navigator returns the same destination, the original entry is
                        // reused. Otherwise a new entry is built with the target's defaults merged
                        // into the entry's arguments, using the controller's context, lifecycle
                        // state and state store.
                        if (target == destination) {
                            return entry
                        }
                        val state = navigator.state()
                        val arguments = target.withDefaults(entry.arguments())
                        val controller = state.controller
                        return EntryFactory.create(
                            controller.context,
                            target,
                            arguments,
                            controller.lifecycleState(),
                            controller.stateStore
                        )
                    }
                }
                null
            }
            20 -> buildResult()
            21 -> {
                val state = p1 as LoadState
                // Each state type is routed to its own optional callback in the captures: loading
                // to the first, success to the second and error to the third. Any other state,
                // including EmptyState, triggers no callback.
                if (state is LoadingState) {
                    val function = firstCapture as ((Any?) -> Any?)?
                    if (function != null) {
                        function.invoke(state)
                    }
                } else if (state is SuccessState) {
                    val function = secondCapture as ((Any?) -> Any?)?
                    if (function != null) {
                        function.invoke(state)
                    }
                } else if (state is ErrorState) {
                    val function = thirdCapture as ((Any?) -> Any?)?
                    if (function != null) {
                        function.invoke(state)
                    }
                } else {
                    val empty = state is EmptyState
                }
                Unit
            }
            22 -> {
                var state = p1 as LoadState
                // A loading or error state is rebuilt with a captured painter when one is given.
                // An error whose cause is MissingDataError uses the second capture and any other
                // error uses the third. Other states are returned unchanged.
                if (state is LoadingState) {
                    val painter = firstCapture as PainterHandle?
                    if (painter != null) {
                        state = LoadingState(painter)
                    }
                } else if (state is ErrorState) {
                    val failure = state.result
                    if (failure.cause is MissingDataError) {
                        val painter = secondCapture as PainterHandle?
                        if (painter != null) {
                            state = ErrorState(painter, failure)
                        }
                    } else {
                        val painter = thirdCapture as PainterHandle?
                        if (painter != null) {
                            state = ErrorState(painter, failure)
                        }
                    }
                }
                state
            }
            23 -> {
                handleCompletion(p1 as Throwable?)
                Unit
            }
            24 -> {
                val states = p1 as PackStateSnapshot
                val names = firstCapture as List<*>
                val excluded = secondCapture as Set<*>
                val list = ArrayList<Any?>()
                // Names in the excluded set are dropped first, and list order is kept for those
                // that remain.
                for (item in names) {
                    if (!excluded.contains(item as String)) {
                        list.add(item)
                    }
                }
                val channel = thirdCapture as ChannelWrapper
                for (item in list) {
                    val packName = item as String
                    val packStates = states.packStates
                    // The non-null assertion throws if a remaining name has no entry in the
                    // snapshot.
                    val packState = packStates[packName]!!
                    // Each remaining pack state is offered to the wrapped channel in list order.
                    val failed = channel.delegate.offer(packState) is ChannelFailure
                }
                Unit
            }
            26 -> {
                handleCompletion(p1 as Throwable?)
                Unit
            }
            else -> {
                handleCompletion(p1 as Throwable?)
                Unit
            }
        }
    }
}
