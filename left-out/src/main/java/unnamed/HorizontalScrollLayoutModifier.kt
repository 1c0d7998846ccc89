/*
 * Lays out text-field content for horizontal scrolling. Content that would be too wide is measured
 * under widened constraints, and the reported width is capped to the box.
 */
package unnamed

data class HorizontalScrollLayoutModifier(
    private val
    scrollerPosition: MeasuredPair,
    private val cursorOffset: Int,
    private val transformedText: TransformedTextData,
    private val textLayoutResultProvider: () -> Any?
) : MeasuringModifier {

    override fun measure(scope: MeasuringScope, measurable: MeasurableItem, constraints: Long): MeasureOutcome {
        // If the maximum intrinsic width at the maximum height reaches maxWidth, the content is
        // measured with a copy of the constraints built from 0 and Int.MAX_VALUE. Otherwise the
        // original constraints are used.
        val textFieldPlaceable = measurable.measure(
            if (measurable.maxIntrinsicWidth(ConstraintsOps.maxHeight(constraints)) >= ConstraintsOps.maxWidth(constraints)) ConstraintsOps.copy(constraints, 0, Int.MAX_VALUE, 0, 0, 13)
            else constraints
        )
        // For example, a placeable 500 wide in a box with a maximum width of 300 reports 300, so
        // the extra width is left for scrolling.
        val min: Int = minOf(textFieldPlaceable.width, ConstraintsOps.maxWidth(constraints))
        return MeasuringScope.layout(scope, min, textFieldPlaceable.height, ScrollPlacement(min, 0, scope, this, textFieldPlaceable))
    }

}
