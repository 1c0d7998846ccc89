/*
 * Works as a two-argument composable block that the composer calls with a UiComposer and an int.
 * It holds a kind tag and three untyped arguments, and on each call it casts those arguments to
 * the types one of ten composable calls expects, then forwards them together with the composer.
 * Kinds 0 to 8 each pick a named call, and kind 9 or any other value renders Input. The int the
 * composer passes in is never used; only the stored flags reach the target.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class ComposableCallLambda(
    private val flags: Int,
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
) : Lambda<Unit>(2), Function2<UiComposer?, Int, Unit> {

    /**
     * The casts hold only if the constructor received arguments of the shapes the chosen kind
     * expects. Otherwise the matching branch throws ClassCastException before anything is
     * rendered.
     */
    @Suppress("UNCHECKED_CAST")
    fun renderComposable(r: UiComposer?, i: Int) {
        when (kind) {
            0 -> ItemViews.ItemView(
                first as ItemModel,
                second as ItemStyle,
                third as ComposeNodeHolder,
                r,
                RecomposeFlags.update(flags or 1)
            )

            1 -> (first as SlotHost).Content(
                second,
                third as Function2<UiComposer?, Int, Unit>,
                r,
                RecomposeFlags.update(flags or 1)
            )

            2 -> SelectionViews.SelectionArea(
                first as UiModifier,
                second as SelectionState,
                third as Function2<UiComposer?, Int, Unit>,
                r,
                RecomposeFlags.update(flags or 1)
            )

            3 -> SelectionViews.SelectionLayout(
                first as LayoutModel,
                second as LayoutStyle,
                third as Function2<UiComposer?, Int, Unit>,
                r,
                RecomposeFlags.update(flags or 1)
            )

            4 -> Slots.SlotContent(
                first as SlotModel,
                second as Function2<UiComposer?, Int, Unit>,
                third as Function2<UiComposer?, Int, Unit>,
                r,
                RecomposeFlags.update(flags or 1)
            )

            // This branch differs from the rest: flags go to RecomposeFlags.update unchanged and 1
            // is ORed onto the result. Every other branch ORs 1 into flags before the update.
            5 -> (first as ComposeMeasureBlock).render(
                second,
                third,
                r,
                RecomposeFlags.update(flags) or 1
            )

            6 -> (first as ContentHost).Content(
                second,
                third as Function2<UiComposer?, Int, Unit>,
                r,
                RecomposeFlags.update(flags or 1)
            )

            7 -> PaneViews.Pane(
                first as PaneModel,
                second as PaneStyle,
                third as Function2<UiComposer?, Int, Unit>,
                r,
                RecomposeFlags.update(flags or 1)
            )

            8 -> EntryViews.Entry(
                first as EntryModel,
                second as EntryStyle,
                third as Function2<UiComposer?, Int, Unit>,
                r,
                RecomposeFlags.update(flags or 1)
            )

            else -> InputViews.Input(
                first as UiModifier,
                second as String,
                third as Function1<String, Unit>,
                r,
                RecomposeFlags.update(flags or 1)
            )
        }
    }

    /**
     * The composer reaches renderComposable only through this override.
     */
    override fun invoke(p1: UiComposer?, p2: Int) {
        renderComposable(p1, p2)
    }
}
