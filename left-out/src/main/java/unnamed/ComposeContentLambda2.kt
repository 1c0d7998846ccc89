/*
 * A composable body whose behaviour is chosen by kind, with content and state cast to the types
 * that kind expects. Kind 0 lays out an optional leading slot and a main slot in a padded,
 * vertically centered row. Kind 1 wraps content and passes it to HostLayout with a host's state.
 * Kind 2 calls content with a scope, and any other kind checks state and then calls content with
 * it. Every branch first tries to skip, and invoke just forwards to render.
 */
package unnamed

class ComposeContentLambda2(
    val content: Function<*>?,
    val state: Any?,
    val kind: Int,
) : (UiComposer, Int) -> Unit {

    /**
     * Used for hosted content: the host becomes state and kind 1 is selected.
     */
    constructor(host: HostHolder, content: Function2<*, *, *>) : this(content, host, 1)

    @Suppress("UNCHECKED_CAST")
    fun render(composer: UiComposer, changed: Int) {
        when (kind) {
            0 -> {
                // Skipping is only considered when changed masked with 0xb equals 2, as for 2 or
                // 6; values such as 3 or 10 always compose the body.
                if ((changed and 0xb) == 2) {
                    val impl = composer as UiComposerImpl
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                val leading = content as ((UiComposer, Int) -> Unit)?
                val startPadding = if (leading == null) ContentSpacing.edgePadding else ContentSpacing.itemSpacing
                val modifier = ModifierRoot.Instance
                val padded = androidx.compose.foundation.layout.a.m(modifier, startPadding, 0.0f, ContentSpacing.edgePadding, 0.0f, 10)
                val alignment = Alignments.verticalCenter
                val main = state as (UiComposer, Int) -> Unit
                val impl = composer as UiComposerImpl
                // Row node: measure policy, locals and key hash, then the optional leading slot and the main slot
                impl.startReplaceableGroup(693286680)
                val measurePolicy = RowLayout.measurePolicy(Arrangements.start, alignment, impl)
                impl.startReplaceableGroup(-1323940314)
                val keyHash = impl.compoundKeyHash
                val localMap = impl.currentLocalMap()
                val factory = NodeProps.nodeFactory
                val materializer = androidx.compose.ui.layout.a.i(padded)
                // Composition stops with an exception unless the applier is a UiApplier.
                if (impl.applier !is UiApplier) {
                    ComposeErrors.invalidApplier()
                    throw NullPointerException()
                }
                impl.startReusableNode()
                // A new node is created only while inserting; otherwise the node already in the
                // slot table is reused.
                if (impl.inserting) {
                    impl.createNode(factory)
                } else {
                    impl.useNode()
                }
                ComposeUpdater.set(impl, measurePolicy, NodeProps.setMeasurePolicy)
                ComposeUpdater.set(impl, localMap, NodeProps.setLocalMap)
                val setKeyHash = NodeProps.setKeyHash
                // The key hash is written only for a new node or when the stored value differs, so
                // an unchanged hash causes no update.
                if (impl.inserting || impl.nextSlot() != keyHash) {
                    ComposeOutlines.applyKeyHash(keyHash, impl, keyHash, setKeyHash)
                }
                materializer.invoke(NodeUpdater(impl), impl, 0)
                impl.startReplaceableGroup(2058660585)
                impl.startReplaceableGroup(-1435223698)
                // The leading content, and the call after it, run only when leading content was
                // given; main always runs.
                if (leading != null) {
                    leading.invoke(impl, 0)
                    androidx.compose.foundation.layout.a.b(
                        androidx.compose.foundation.layout.d.i(modifier, ContentSpacing.itemSpacing),
                        impl
                    )
                }
                // These five closing calls undo the five openings above in reverse. This one
                // closes the leading group, then come the group around both slots, the node (true)
                // and the two outer groups. Each start added or removed needs a matching end here.
                impl.endGroup(false)
                main.invoke(impl, 0)
                impl.endGroup(false)
                impl.endGroup(true)
                impl.endGroup(false)
                impl.endGroup(false)
            }
            1 -> {
                if ((changed and 0xb) == 2) {
                    val impl = composer as UiComposerImpl
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                // Content is wrapped in a ContentWrapperLambda of kind 6 under key 181426554, and
                // 48 is passed as HostLayout's changed value.
                HostLayout.render(
                    (state as HostHolder).hostState,
                    ComposeSupport.composableLambda(composer, 181426554, ContentWrapperLambda(content as Function2<*, *, *>, 6)),
                    composer,
                    48
                )
            }
            // The scope comes from the ContentScopeHolder in state, and content gets 0 as its
            // changed value.
            2 -> {
                if ((changed and 0xb) == 2) {
                    val impl = composer as UiComposerImpl
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                (content as (Any?, UiComposer, Int) -> Any?).invoke((state as ContentScopeHolder).scope, composer, 0)
            }
            else -> {
                if ((changed and 0xb) == 2) {
                    val impl = composer as UiComposerImpl
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                // state goes to TypeChecks.verify before content is called with it.
                val function = content as (Any?, UiComposer, Int) -> Any?
                TypeChecks.verify(state)
                function.invoke(state, composer, 0)
            }
        }
    }

    override fun invoke(composer: UiComposer, changed: Int) {
        render(composer, changed)
    }

}
