/*
 * Wraps a composable content lambda according to slotId, either skipping when the composer allows
 * it or choosing one wrapper per id. Ids 0, 2 and 5 apply the titleLarge, bodyLarge and bodyMedium
 * styles read from the current type scale. Ids 1 and 3 provide the primary or secondary theme
 * value and then nest a new instance for slot 0 or 2. Id 4 emits one fixed-size layout node around
 * the content, and any other id hands content to ComposeWrappers.wrap.
 */
package unnamed

import kotlin.jvm.internal.Lambda

/**
 * Composable 插槽包装器：按 [slotId] 给 [content] 套上文字样式、局部值或固定尺寸的容器。
 */
class ComposeSlotLambda(
    @JvmField val content: Function2<RuntimeComposer, Int, Unit>,
    @JvmField val slotId: Int,
) : Lambda<Unit>(2), Function2<RuntimeComposer, Int, Unit> {

    override fun invoke(composer: RuntimeComposer, changed: Int) {
        render(composer, changed)
    }

    fun render(composer: RuntimeComposer, changed: Int) {
        // 参数未变化且当前可跳过时，直接跳到组末尾
        if ((changed and 0b1011) != 0b0010 || !(composer as RuntimeComposerImpl).isSkipping()) {
            when (slotId) {
                0 -> {
                    val local = TypeScaleLocals.localTypeScale
                    TextStyleProvider.provide(
                        ((composer as RuntimeComposerImpl).consume(local) as TypeScale).titleLarge,
                        content,
                        composer,
                        0,
                    )
                }
                // Slot 1 nests slot 0, so the content sees the primary value and the titleLarge
                // style together.
                1 -> LocalValueProvider.provide(
                    ContentValueLocal.local.provides(ThemeValues.primary(composer)),
                    ComposableLambdas.remember(composer, 770166432, ComposeSlotLambda(content, 0)),
                    composer,
                    48,
                )
                2 -> {
                    val local = TypeScaleLocals.localTypeScale
                    TextStyleProvider.provide(
                        ((composer as RuntimeComposerImpl).consume(local) as TypeScale).bodyLarge,
                        content,
                        composer,
                        0,
                    )
                }
                // Same pattern as slot 1, pairing the secondary value with slot 2's bodyLarge
                // style.
                3 -> LocalValueProvider.provide(
                    ContentValueLocal.local.provides(ThemeValues.secondary(composer)),
                    ComposableLambdas.remember(composer, 2115920639, ComposeSlotLambda(content, 2)),
                    composer,
                    48,
                )
                4 -> {
                    // 固定尺寸、带对齐方式的容器节点，内容放在其中
                    val size = SizeDefaults.size
                    val modifier = androidx.compose.foundation.layout.d.a(size, size)
                    val alignment = Alignments.defaultAlignment
                    val impl = composer as RuntimeComposerImpl
                    // The groups opened here and at the next two starts, plus the node started
                    // below, are closed by the four end calls at the bottom in reverse order, and
                    // the call passing true closes the node.
                    impl.startReplaceableGroup(733328855)
                    val measurePolicy = BoxPolicies.rememberMeasurePolicy(alignment, false, impl)
                    impl.startReplaceableGroup(-1323940314)
                    val keyHash = impl.compoundKeyHash
                    val localMap = impl.currentCompositionLocalMap()
                    val factory = UiNodeFactory.nodeFactory
                    val skippableContent = androidx.compose.ui.layout.a.i(modifier)
                    // Emitting a node needs a NodeApplier, and any other applier is reported and
                    // then aborts with a NullPointerException.
                    if (impl.applier !is NodeApplier) {
                        ComposeErrors.invalidApplier()
                        throw NullPointerException()
                    }
                    impl.startReusableNode()
                    // On first composition a new node comes from the factory, and on recomposition
                    // the existing node is reused.
                    if (impl.inserting) {
                        impl.createNode(factory)
                    } else {
                        impl.useNode()
                    }
                    Updaters.set(impl, measurePolicy, UiNodeFactory.setMeasurePolicy)
                    Updaters.set(impl, localMap, UiNodeFactory.setCompositionLocalMap)
                    val setKeyHash = UiNodeFactory.setCompositeKeyHash
                    // The key hash is written only when inserting or when the remembered value
                    // differs, so unchanged recompositions skip the update.
                    if (impl.inserting || impl.rememberedValue() != keyHash) {
                        ComposeHelpers.updateCompositeKeyHash(keyHash, impl, keyHash, setKeyHash)
                    }
                    skippableContent.invoke(NodeUpdater(impl), impl, 0)
                    impl.startReplaceableGroup(2058660585)
                    content.invoke(impl, 0)
                    impl.end(false)
                    impl.end(true)
                    impl.end(false)
                    impl.end(false)
                }
                // Slot 5 nests slot 4, so the fixed-size node's content renders with the
                // bodyMedium style.
                5 -> {
                    val local = TypeScaleLocals.localTypeScale
                    TextStyleProvider.provide(
                        ((composer as RuntimeComposerImpl).consume(local) as TypeScale).bodyMedium,
                        ComposableLambdas.remember(composer, -1567914264, ComposeSlotLambda(content, 4)),
                        composer,
                        48,
                    )
                }
                else -> {
                    ComposeWrappers.wrap(content, composer, 0)
                }
            }
        } else {
            (composer as RuntimeComposerImpl).skipToGroupEnd()
        }
    }
}
