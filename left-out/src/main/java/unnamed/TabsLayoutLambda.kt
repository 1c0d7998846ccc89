/*
 * Holds two lambdas in one class, chosen by caseIndex. Case 0 measures a tab row of equal-width
 * tabs above a pager. Any other case is the composable body, which remembers a case-0 instance and
 * hands it to SlotLayout.render. Placement is left to TabPlacementLambda, which gets the measured
 * tabs, the sizes and the per-tab spans.
 */
package unnamed

internal class TabsLayoutLambda (private val tabContent: Function2<Any?, Any?, Any?>,
               private val tabLabel: Function2<Any?, Any?, Any?>,
               private val pageContent: Function3<Any?, Any?, Any?, Any?>,
               private val caseIndex: Int):
    Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val tabViewPagerState =
                    p1 as SlotMeasureScope
                val tabViewPagerConstraints =
                    (p2 as PackedConstraints).value
                val viewPagerMaxWidth = PackedConstraints.maxWidth(tabViewPagerConstraints)

                val tabMeasurables = tabViewPagerState.measureSlot(
                    TabRowSlot.Tabs, tabContent
                )
                val tabCount = tabMeasurables.size
                // This is integer division: a max width of 1000 with 3 tabs gives 333 each and
                // leaves 1 px unused. The tab slot must yield at least one measurable, or this
                // divides by zero.
                val tabWidth = viewPagerMaxWidth / tabCount
                val tabs = tabMeasurables.map { child ->
                    (child as SlotMeasurable).measure(
                        PackedConstraints.copy(
                            tabViewPagerConstraints,
                            tabWidth,
                            tabWidth,
                            0,
                            0,
                            12
                        )
                    )
                }
                // Despite its name, this picks the tallest tab, and that tab's height becomes the
                // row height.
                val maxTabWidth = tabs.maxByOrNull { it->
                    it.height
                }

                val viewPagerHeight = maxTabWidth?.height ?: 0
                // There is one dp span per tab, and tab i starts at i tab widths, so 333 px tabs
                // start at 0, 333 and 666 px before conversion.
                val pagerWidthList = List(tabCount) {
                    TabSpan(
                            tabViewPagerState.pxToDp(tabWidth) * it,
                            tabViewPagerState.pxToDp(tabWidth)
                    )
                }

                return LayoutHelpers.layout(
                    tabViewPagerState,
                    viewPagerMaxWidth, viewPagerHeight,
                    TabPlacementLambda(
                        tabs,
                        tabViewPagerState,
                        tabLabel,
                        tabWidth,
                        tabViewPagerConstraints,
                        viewPagerHeight,
                        pageContent,
                        pagerWidthList,
                        viewPagerMaxWidth
                    )
                )
            } else -> {
            val pager =
                p1 as UiComposer
            // The body is skipped only when the change flags show no input change and the composer
            // is in skipping mode.
            if (((p2 as Number).toInt() and 0xb) != 2 || !(pager as UiComposerImpl).isSkipping()) {
                val pagerModifier =
                    androidx.compose.foundation.layout.d.a
                val pagerImpl = pager as UiComposerImpl
                pagerImpl.startGroup(1810840581)

                var changed = pagerImpl.changed(tabContent)
                changed = changed or pagerImpl.changed(tabLabel)
                changed = changed or pagerImpl.changed(pageContent)
                var value = pagerImpl.rememberedValue()
                // The measure lambda is rebuilt only when one of the three lambdas changed or
                // nothing was stored yet, so layout keeps the same instance across recompositions.
                if (changed || value === RememberSentinel.EMPTY) {
                    value = TabsLayoutLambda(tabContent, tabLabel, pageContent, 0)
                    pagerImpl.updateRememberedValue(value)
                }
                pagerImpl.endGroup(false)
                @Suppress("UNCHECKED_CAST")
                SlotLayout.render(pagerModifier, value as Function2<Any?, Any?, Any?>, pagerImpl, 6, 0)
            } else {
                (pager as UiComposerImpl).skipGroup()
            }
            return Unit
            }
        }
    }
}
