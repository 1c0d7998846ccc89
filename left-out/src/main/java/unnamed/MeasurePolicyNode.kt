/*
 * A layout node that hands measuring and intrinsic sizes to a swappable wf4 policy, always passing
 * itself and the wrapped node H, which must be non-null or the !! throws. It can own a
 * NodeMeasureWrapper for alignment lines. That wrapper is created up front when
 * creationSourceDesc.e is set and otherwise on demand in H0, and alignment lines are read from it
 * when it is present. Drawing goes to H first and then adds a bounds outline when the debug
 * setting is on.
 */
package unnamed

class MeasurePolicyNode(
    creationSourceDesc: androidx.compose.ui.node.a,
    measurePolicy: wf4
) : ko5(creationSourceDesc) {

    var measurePolicy: wf4 = measurePolicy
    var alignmentLinesState: gt4? = if (creationSourceDesc.e != null) NodeMeasureWrapper(this) else null

    override fun H0() {
        if (alignmentLinesState == null) {
            alignmentLinesState = NodeMeasureWrapper(this)
        }
    }

    override fun K0(): gt4? {
        return alignmentLinesState
    }

    override fun L(i: Int): Int {
        val policy = measurePolicy
        val wrapped = H
        return policy.g(this, wrapped!!, i)
    }

    override fun M0(): rc5 {
        // Throws ClassCastException if the current policy is not an rc5.
        return (measurePolicy as rc5).c
    }

    override fun W0(canvas: DrawTarget) {
        val wrapped = H
        wrapped!!.E0(canvas)
        val showLayoutBounds = ip9.d(z).showLayoutBounds
        if (showLayoutBounds) {
            F0(canvas, boundsPaint)
        }
    }

    override fun a0(j: Long, f: Float, layerBlock: ((pl3) -> Unit)?) {
        X0(j, f, layerBlock)
        // When w is set, placement ends after X0, and V0 and v0().b() are skipped.
        if (w) return

        V0()
        v0().b()
    }

    override fun c(i: Int): Int {
        val policy = measurePolicy
        val wrapped = H
        return policy.h(this, wrapped!!, i)
    }

    override fun m(i: Int): Int {
        val policy = measurePolicy
        val wrapped = H
        return policy.e(this, wrapped!!, i)
    }

    override fun n(i: Int): Int {
        val policy = measurePolicy
        val wrapped = H
        return policy.d(this, wrapped!!, i)
    }

    override fun n0(alignmentLine: kf): Int {
        val localAlignmentLinesState = alignmentLinesState
        if (localAlignmentLinesState != null) {
            val alignmentLines = localAlignmentLinesState.Q
            // A line missing from the map yields Int.MIN_VALUE.
            return alignmentLines[alignmentLine] as Int? ?: Int.MIN_VALUE
        }
        return wp9.b(this, alignmentLine)
    }

    /**
     * f0 gets the constraints before the policy measures, and Z0 takes the result before U0 runs.
     * The node itself is returned as the measured object.
     */
    override fun t(j: Long): v46 {
        f0(j)
        val policy = measurePolicy
        val wrapped = H
        val result = policy.b(this, wrapped!!, j)
        Z0(result)
        U0()
        return this
    }

    companion object {
        // Paint used to outline layout bounds when that debug option is on
        @JvmField
        val boundsPaint: yl = androidx.compose.ui.graphics.a.e().apply {
            f(SizeOps.e)
            l(1.0f)
            m(1)
        }
    }
}
