/*
 * Fills a lazy list scope in a fixed order: an optional header, the primary section (its header,
 * then one entry per item), the secondary section or an empty placeholder, and an optional footer.
 * Each block is added through nj4.a or the scope's b.a, so the order of the calls is the order on
 * screen. Both sections are built the same way from a snapshot of their ObservableValue's list,
 * and each item's content also gets the observable itself, the selected keys and the item actions.
 */
package unnamed

class LazyListContent(
    val hasHeader: Boolean,
    val hasFooter: Boolean,
    val itemActions: DirectionStateHolder,
    val primaryItems: ObservableValue<List<Any>>,
    val selectedKeys: Set<Any>,
    val secondaryItems: ObservableValue<List<Any>>,
    val onEmptyClick: () -> Unit
) : Function1<nj4, Unit> {
    override fun invoke(scope: nj4) {
        if (hasHeader) {
            val header = ItemActionsContent(itemActions, 7)
            nj4.a(scope, h61(-253645066, header, true))
        }
        // When the primary list is empty, neither its header nor any item is added, and nothing
        // stands in for it.
        if (primaryItems.value.isNotEmpty()) {
            nj4.a(scope, SectionHeaders.primaryHeader)
            // One snapshot feeds both the count and the item-type lambda, so they agree even if
            // the observable changes during this call.
            val primarySectionItems = primaryItems.value
            val primarySectionItemActions = itemActions
            val primarySectionPrimaryItems = primaryItems
            // Precondition: scope must be a ui4, or this cast throws ClassCastException.
            val listContent = scope as ui4

            listContent.b.a(
                primarySectionItems.size,
                si4(
                    null,
                    ListItemTypeLambda(6, primarySectionItems),
                    h61(
                        -1091073711,
                        SectionItemContent(
                            primarySectionItems,
                            selectedKeys,
                            primarySectionItemActions,
                            primarySectionPrimaryItems,
                            0
                        ),
                        true
                    )
                )
            )
        }
        if (secondaryItems.value.isNotEmpty()) {
            nj4.a(scope, SectionHeaders.secondaryHeader)
            val secondarySectionItems = secondaryItems.value
            val secondarySectionItemActions = itemActions
            val secondarySectionSecondaryItems = secondaryItems
            val listContent = scope as ui4

            // Uses the same group key as the primary section; only the list, the observable and
            // the trailing 1 differ.
            listContent.b.a(
                secondarySectionItems.size,
                si4(
                    null,
                    ListItemTypeLambda(7, secondarySectionItems),
                    h61(
                        -1091073711,
                        SectionItemContent(
                            secondarySectionItems,
                            selectedKeys,
                            secondarySectionItemActions,
                            secondarySectionSecondaryItems,
                            1
                        ),
                        true
                    )
                )
            )
        } else {
            // The placeholder depends only on the secondary list: with 3 primary items and 0
            // secondary ones, both the primary section and the placeholder are shown.
            nj4.a(scope, SectionHeaders.emptyPlaceholder)
        }
        if (hasFooter) {
            val footer = FooterContent(
                onEmptyClick,
                0
            )
            nj4.a(scope, h61(1466971887, footer, true))
        }
    }
}
