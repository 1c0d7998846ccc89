/*
 * Acts as a lookahead measure delegate that takes one of two paths, fixed at construction by kind.
 * Kind 0 wraps an inner coordinator and routes intrinsics, alignment lines and measurement through
 * its layout node's own measure policy and lookahead pass. Kind 1 wraps a MeasurePolicyNode and
 * routes the same calls through that node's layoutModifier, measuring the wrapped coordinator's
 * lookahead delegate. Alignment results are cached in cachedAlignmentLines, and measure always
 * returns this wrapper after storing the result.
 */
package unnamed

/**
 * kind is 1 only from the MeasurePolicyNode constructor and 0 only from the InnerLayoutCoordinator
 * constructor; any kind other than 0 takes the modifier path, which casts node to
 * MeasurePolicyNode.
 */
class NodeMeasureWrapper private constructor(
    val kind: Int,
    val node: LayoutCoordinator,
) : LookaheadMeasureDelegate(node) {

    constructor(modifierCoordinator: MeasurePolicyNode) : this(kind = 1, node = modifierCoordinator)

    constructor(innerCoordinator: InnerLayoutCoordinator) : this(kind = 0, node = innerCoordinator)

    /**
     * Kind 0 asks the measure policy taken from the layout node's Z, passing z0.outerCoordinator
     * and k() with the given size. Kind 1 asks layoutModifier, with this wrapper as receiver and
     * the wrapped coordinator's lookahead delegate as the measurable; the !! calls throw if either
     * is missing. The three intrinsic methods below follow the same split.
     */
    override fun minIntrinsicHeight(i: Int): Int =
        when (kind) {
            0 -> {
                val intrinsics = coordinator.layoutNode.Z
                val measurePolicy = intrinsics.measurePolicy()
                val layoutNode = intrinsics.layoutNode
                measurePolicy.minIntrinsicHeight(layoutNode.z0.outerCoordinator, layoutNode.k(), i)
            }
            else ->
                (node as MeasurePolicyNode).run {
                    this.layoutModifier.minIntrinsicHeight(
                        this@NodeMeasureWrapper,
                        this.wrapped!!.lookaheadDelegate()!!,
                        i,
                    )
                }
        }

    override fun minIntrinsicWidth(i: Int): Int =
        when (kind) {
            0 -> {
                val intrinsics = coordinator.layoutNode.Z
                val measurePolicy = intrinsics.measurePolicy()
                val layoutNode = intrinsics.layoutNode
                measurePolicy.minIntrinsicWidth(layoutNode.z0.outerCoordinator, layoutNode.k(), i)
            }
            else ->
                (node as MeasurePolicyNode).run {
                    this.layoutModifier.minIntrinsicWidth(
                        this@NodeMeasureWrapper,
                        this.wrapped!!.lookaheadDelegate()!!,
                        i,
                    )
                }
        }

    override fun maxIntrinsicWidth(i: Int): Int =
        when (kind) {
            0 -> {
                val intrinsics = coordinator.layoutNode.Z
                val measurePolicy = intrinsics.measurePolicy()
                val layoutNode = intrinsics.layoutNode
                measurePolicy.maxIntrinsicWidth(layoutNode.z0.outerCoordinator, layoutNode.k(), i)
            }
            else ->
                (node as MeasurePolicyNode).run {
                    this.layoutModifier.maxIntrinsicWidth(
                        this@NodeMeasureWrapper,
                        this.wrapped!!.lookaheadDelegate()!!,
                        i,
                    )
                }
        }

    override fun maxIntrinsicHeight(i: Int): Int =
        when (kind) {
            0 -> {
                val intrinsics = coordinator.layoutNode.Z
                val measurePolicy = intrinsics.measurePolicy()
                val layoutNode = intrinsics.layoutNode
                measurePolicy.maxIntrinsicHeight(layoutNode.z0.outerCoordinator, layoutNode.k(), i)
            }
            else ->
                (node as MeasurePolicyNode).run {
                    this.layoutModifier.maxIntrinsicHeight(
                        this@NodeMeasureWrapper,
                        this.wrapped!!.lookaheadDelegate()!!,
                        i,
                    )
                }
        }

    override fun calculateAlignmentLine(alignmentLine: AlignmentKey): Int {
        // Both branches write their result into this cache before returning it.
        val cache = cachedAlignmentLines
        when (kind) {
            0 -> {
                val passDelegate = this.coordinator.layoutNode.A0.lookaheadPass!!
                val queryActive = passDelegate.isDuringAlignmentQuery
                val alignmentLines = passDelegate.alignmentLines
                // Outside an alignment query, the read is recorded as used during the parent's
                // lookahead measuring or during its layout. When it is read while measuring and
                // the lines are dirty, lookahead layout is marked pending so that they get
                // recomputed.
                if (!queryActive) {
                    val layoutDelegate = passDelegate.layoutDelegate
                    if (layoutDelegate.layoutState == NodeLayoutState.LookaheadMeasuring) {
                        alignmentLines.usedDuringParentMeasurement = true
                        if (alignmentLines.dirty) {
                            layoutDelegate.lookaheadLayoutPending = true
                            layoutDelegate.lookaheadLayoutPendingForAlignment = true
                        }
                    } else {
                        alignmentLines.usedDuringParentLayout = true
                    }
                }
                // The flag stays true only around layoutChildren, so that placement done inside it
                // counts as an alignment query; when lookaheadPlacement is null it is neither set
                // nor cleared.
                passDelegate.innerCoordinator().lookaheadPlacement?.isQueryingAlignment = true
                passDelegate.layoutChildren()
                passDelegate.innerCoordinator().lookaheadPlacement?.isQueryingAlignment = false
                // A line that the children did not produce yields Int.MIN_VALUE, and that value is
                // cached too.
                val value = (alignmentLines.lineValues[alignmentLine] as Int?) ?: Int.MIN_VALUE
                cache.put(alignmentLine, value)
                return value
            }
            else -> {
                // Kind 1 leaves the computation to AlignmentLineCalculator with this wrapper.
                val value = AlignmentLineCalculator.calculate(this, alignmentLine)
                cache.put(alignmentLine, value)
                return value
            }
        }
    }

    override fun measure(constraints: Long): MeasuredLayout {
        when (kind) {
            0 -> {
                // Both branches record the constraints before measuring, and both return this
                // wrapper as the MeasuredLayout.
                setMeasurementConstraints(constraints)
                val coordinator = this.coordinator
                val children = coordinator.layoutNode.u()
                val size = children.size
                // Before measuring, kind 0 resets every child's lookahead pass to
                // ParentUsage.NotUsed; with no children the do-while is skipped, and a child
                // without a lookahead pass throws through !!.
                if (size > 0) {
                    val content = children.content
                    var index = 0
                    do {
                        val child = content[index] as androidx.compose.ui.node.a
                        val passDelegate = child.A0.lookaheadPass!!
                        passDelegate.measuredByParent = ParentUsage.NotUsed
                        index++
                    } while (index < size)
                }
                val layoutNode = coordinator.layoutNode
                // The policy result is handed to setMeasureResult together with this delegate.
                LookaheadMeasureDelegate.setMeasureResult(this, layoutNode.Y.measure(this, layoutNode.k(), constraints))
            }
            else -> {
                val modifierNode = node as MeasurePolicyNode
                setMeasurementConstraints(constraints)
                val sharedDefault = SharedDefaults.DEFAULT
                val measurePolicy2 = modifierNode.layoutModifier
                val wrapped = modifierNode.wrapped!!
                // Kind 1 measures the wrapped coordinator's lookahead delegate through the
                // modifier with the same constraints.
                val measureResult = measurePolicy2.measure(this, wrapped.lookaheadDelegate()!!, constraints)
                LookaheadMeasureDelegate.setMeasureResult(this, measureResult)
            }
        }
        return this
    }
}
