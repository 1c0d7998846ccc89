/*
 * Stores three untyped arguments and a kind number, and acts as a two-argument function whose
 * behaviour depends on kind. For kinds 0 to 4 and 6, invoke casts its arguments to a composer and
 * a changed mask and calls renderContent. Each renderContent branch casts arg1 to arg3 to the
 * types it needs and emits one piece of UI. Kind 5 goes to a ComposableLambda2 built from the same
 * fields. Any other kind treats the arguments as numbers for a drag callback, and arguments that
 * do not match the kind fail at the casts.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.compose.ui.platform.AndroidComposeView
import com.rennovel.foundation.log.Log
import com.rennovel.safemode.service.CrashGuide
import kotlin.time.Duration

class ContentLambda2(
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val kind: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Moves content into the first slot, so a call with (a, b, content, k) stores content as arg1
     * and a, b as arg2 and arg3.
     */
    constructor(arg2: Any?, arg3: Any?, content: Function2<*, *, *>, kind: Int) : this(content, arg2, arg3, kind)

    @Suppress("UNCHECKED_CAST")
    fun renderContent(composer: UiComposer, changed: Int) {
        val zero = 0
        val baseModifier = EmptyModifier.instance
        when (kind) {
            0 -> {
                // Nothing changed: skip this group.
                if ((changed and 0xb) == 2) {
                    val impl = composer as UiComposerImpl
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                // header and footer may be null and are then passed as null slots, but content is
                // required, and a null arg3 fails the cast.
                val header = arg1 as Function2<UiComposer, Int, Unit>?
                val footer = arg2 as Function2<UiComposer, Int, Unit>?
                val content = arg3 as Function2<UiComposer, Int, Unit>
                val impl = composer as UiComposerImpl
                // The three startGroup calls and startReusableNode in this branch are closed by
                // the four end calls at its end, innermost first, so any added or removed start
                // needs a matching end.
                impl.startGroup(-483455358)
                // Column measurement with children stacked from the top and aligned to the start.
                val policy = ColumnPolicies.measurePolicy(ArrangementConstants.top, AlignmentConstants.start, impl)
                impl.startGroup(-1323940314)
                val keyHash = impl.compoundKeyHash
                val locals = impl.currentLocals()
                val factory = NodeOps.factory
                val modifierContent = androidx.compose.ui.layout.a.i(baseModifier)
                // The node can only be built on a UiApplier, and with any other applier the error
                // helper runs and then the branch throws.
                if (impl.applier !is UiApplier) {
                    ComposeErrors.invalidApplier()
                    throw NullPointerException()
                }
                impl.startReusableNode()
                // A new node is created only while the composer is inserting, and during
                // recomposition the existing node is used instead.
                if (impl.inserting) {
                    impl.createNode(factory)
                } else {
                    impl.useNode()
                }
                NodeUpdater.set(impl, policy, NodeOps.setPolicy)
                NodeUpdater.set(impl, locals, NodeOps.setLocals)
                val setKeyHash = NodeOps.setKeyHash
                // The key hash is written on first insertion or when the remembered value differs
                // from it, so recompositions with an unchanged hash skip the write.
                if (impl.inserting || impl.rememberedValue() != keyHash) {
                    Outlined.updateKeyHash(keyHash, impl, keyHash, setKeyHash)
                }
                modifierContent.invoke(UpdaterScope(impl), impl, zero)
                impl.startGroup(2058660585)
                // Each non-null slot is wrapped in its own keyed composable lambda, and a missing
                // slot stays null.
                HeaderSlots.render(
                    BoxScopeInstance.instance,
                    if (header != null) ComposableLambdas.create(impl, 620104160, SlotContent(header, 1)) else null,
                    if (footer != null) ComposableLambdas.create(impl, 1965858367, SlotContent(footer, 3)) else null,
                    impl,
                    6
                )
                // content is emitted after the header and footer slots, inside the same node and
                // group.
                content.invoke(impl, zero)
                impl.end(false)
                impl.end(true)
                impl.end(false)
                impl.end(false)
            }
            1 -> {
                if ((changed and 0xb) == 2) {
                    val impl = composer as UiComposerImpl
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                // The tour state's current value must be a SizeOps, and its packed value is
                // rebuilt and provided to content built from onComplete and typeInfo.
                val tour = arg1 as StateFlowHolder<*>
                val onComplete = arg2 as ScreenScope
                val typeInfo = arg3 as Function3<Any?, UiComposer, Int, Unit>
                ClientLogger.provideValue(
                    ContentColorLocal.instance.provides(SizeOps.of((tour.value as SizeOps).packedValue)),
                    ComposableLambdas.create(composer, -1699085201, ScopedContent(onComplete, typeInfo, 1)),
                    composer,
                    48
                )
            }
            2 -> {
                if ((changed and 0xb) == 2) {
                    val impl = composer as UiComposerImpl
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                // arg1 is the content, and arg2 and arg3 are the owner and scope that
                // PlatformContent.provide receives with it.
                val owner = arg2 as AndroidComposeView
                val scope = arg3 as PlatformOwner
                val animation = arg1 as Function2<UiComposer, Int, Unit>
                PlatformContent.provide(owner, scope, animation, composer, 72)
            }
            3 -> {
                if ((changed and 0xb) == 2) {
                    val impl = composer as UiComposerImpl
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                val buttonModifier = androidx.compose.foundation.layout.a.k(
                    androidx.compose.foundation.layout.a.m(baseModifier, 0.0f, 38f, 0.0f, 0.0f, 13)
                        .then(androidx.compose.foundation.layout.d.a),
                    64f,
                    0.0f,
                    2
                )
                val localModifier = arg1
                CrashGuideDefaults.current
                // The button text is actionText of the CrashGuide currently held in arg1's state,
                // and the click action gets that same state together with the scope and context.
                val rawValue = (localModifier as MutableStateHolder<CrashGuide>).value
                val description = rawValue.actionText
                val scope = arg2 as ScopeHandle
                val context = arg3 as Context
                ClientLogger.actionButton(
                    buttonModifier,
                    description,
                    false,
                    false,
                    null,
                    GuideAction(scope, context, localModifier, 6),
                    composer,
                    6,
                    28
                )
            }
            4 -> {
                if ((changed and 0xb) == 2) {
                    val impl = composer as UiComposerImpl
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                val container = arg1 as SimpleStringBuilder
                val paddedModifier = androidx.compose.foundation.layout.a.m(container, 16f, 0.0f, 0.0f, 0.0f, 14)
                val playback = arg2 as PlaybackModel
                // The bar receives the playback model, its current position as an Int and its
                // duration value, which must be a Duration, and arg3 becomes a no-argument action
                // wrapped as composable content.
                PlaybackBar.render(
                    paddedModifier,
                    playback,
                    playback.position.intValue(),
                    playback.duration.value as Duration,
                    ComposableLambdas.create(composer, 753449908, ActionContent(arg3 as Function0<Any?>, 2)),
                    composer,
                    24640,
                    0
                )
            }
            else -> {
                if ((changed and 0xb) == 2) {
                    val impl = composer as UiComposerImpl
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                val titleResId = arg1 as ScrollState
                val client = arg2 as MutableStateHolder<Boolean>
                val animationScope = arg3 as MutableStateHolder<Boolean>

                // The looked-up string resource is passed as SectionWithTitle's second argument.
                val modifier = ClientLogger.stringResource(2131886800, composer)

                // Both toggles share the scroll state in arg1, but each binds its own boolean
                // state: arg2 for the first and arg3 for the second.
                SectionWithTitle(
                    null,
                    modifier,
                    ComposableLambdas.create(composer, -421583503, ToggleContent(titleResId, client, 1)),
                    ComposableLambdas.create(composer, 1689107856, ToggleContent(titleResId, animationScope, 2)),
                    composer,
                    3456,
                    1
                )
            }
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            0 -> {
                renderContent(p1 as UiComposer, (p2 as Number).toInt())
                return Unit
            }
            1 -> {
                renderContent(p1 as UiComposer, (p2 as Number).toInt())
                return Unit
            }
            2 -> {
                renderContent(p1 as UiComposer, (p2 as Number).toInt())
                return Unit
            }
            3 -> {
                renderContent(p1 as UiComposer, (p2 as Number).toInt())
                return Unit
            }
            4 -> {
                renderContent(p1 as UiComposer, (p2 as Number).toInt())
                return Unit
            }
            // Kind 5 is never rendered here: a ComposableLambda2 with the same fields handles it,
            // and both arguments must be non-null.
            5 -> return ComposableLambda2(arg1, arg2, arg3, kind).invoke(p1!!, p2!!)
            // Kind 6 lands in renderContent's else branch, which draws the titled section with two
            // toggles.
            6 -> {
                renderContent(p1 as UiComposer, (p2 as Number).toInt())
                return Unit
            }
            else -> {
                // Kinds outside 0 to 6 read p1 as a drag distance and p2 as a signed value that
                // picks the anchor direction.
                val dragPx = (p1 as Number).toFloat()
                val eventTime = (p2 as Number).toFloat()
                val durationSeconds = arg1 as Scroll
                val density = arg3 as MutableStateHolder<TrackMetrics>
                // The drag is divided by the track width in pixels: a 150 px drag over a width
                // that converts to 600 px gives 0.25.
                val durationSec = dragPx / durationSeconds.toPx(density.value.width)
                val callback = arg2 as (Float, Float, Float, DragAnchorMode) -> Unit
                // p2 is passed as both the first and the second argument; a positive value anchors
                // center-to-end, while zero or a negative value anchors center-to-start.
                callback.invoke(
                    eventTime,
                    eventTime,
                    durationSec,
                    if (eventTime > 0.0f) DragAnchorMode.CenterToEnd else DragAnchorMode.CenterToStart
                )
                return Unit
            }
        }
    }
}
