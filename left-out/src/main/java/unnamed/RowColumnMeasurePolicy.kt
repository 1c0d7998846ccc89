/*
 * Measures children laid out along one axis, horizontal or vertical. Incoming constraints are
 * swapped so the rest of the code works in main-axis and cross-axis terms. Children with no
 * positive weight are measured first, and their main-axis extents plus spacing add up in
 * fixedSpace. The main-axis space left over is then split among the weighted children in
 * proportion to their weights. The resulting sizes feed the arrangement, which fills in child
 * positions, and the layout is returned with a placement block built from rc and those positions.
 */
package unnamed

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sign

/**
 * Only one of the two arrangements is used, chosen by orientation, and measuring throws if that
 * one is null; equality and hashing cover all six values.
 */
class RowColumnMeasurePolicy(
    val orientation: xg4,
    val horizontalArrangement: rx?,
    val verticalArrangement: tx?,
    val arrangementSpacing: Float,
    val crossAxisSize: vh7,
    val crossAxisAlignment: yja
) : ey4 {
    // Measures the fixed children first, then shares the space left among the weighted ones.
    override fun a(
        measureScope: gy4,
        measurables: List<*>,
        constraints: Long
    ): fy4 {
        // rc is built with a fresh array of nulls, one slot per child, and both passes below read
        // the measurables, parent data and placeables back from rc's fields.
        val rc = zu6(
            orientation,
            horizontalArrangement,
            verticalArrangement,
            arrangementSpacing,
            crossAxisSize,
            crossAxisAlignment,
            measurables,
            arrayOfNulls(measurables.size)
        )
        val size = measurables.size

        // constraints with the main axis first: main min, main max, cross min, cross max
        val constraintsFactory = ij3.a(
            if (orientation == xg4.Horizontal) {
                oe1.j(constraints)
            } else {
                oe1.i(constraints)
            },
            if (orientation == xg4.Horizontal) {
                oe1.h(constraints)
            } else {
                oe1.g(constraints)
            },
            if (orientation == xg4.Horizontal) {
                oe1.i(constraints)
            } else {
                oe1.j(constraints)
            },
            if (orientation == xg4.Horizontal) {
                oe1.g(constraints)
            } else {
                oe1.h(constraints)
            }
        )
        // Spacing is converted to pixels once and kept as a Long so it can be added to fixedSpace
        // directly.
        val arrangementSpacingPx = measureScope.i0(arrangementSpacing).toLong()

        // keep track of the number of weighted children we met
        var weightedSpace = 0
        // total weight of non-fixed children
        var weightSum = 0f
        // keep track of the fixed space we used
        var fixedSpace = 0L
        // keep track of the last spacing set
        var lastSpacing = 0
        // keep track of the largest cross axis size
        var crossAxisSpace = 0

        val measurableList = rc.f
        val parentData = rc.h
        val placeables = rc.g

        // first measure fixed children to determine the size of the weighted children
        for (i in 0 until size) {
            val measurable = measurableList[i] as ay4
            val weight = parentData[i]
            // A child counts as weighted only when xu6.c gives a value above zero; zero or
            // negative weights are measured here as fixed children.
            val weight1 = xu6.c(weight)
            if (weight1 > 0f) {
                weightSum += weight1
                weightedSpace++
            } else {
                val mainAxisMax = oe1.h(constraintsFactory)

                // Measure the child.
                val placeable = placeables[i] ?: measurable.t(
                    androidx.compose.foundation.layout.a.n(
                        ij3.a(
                            0,
                            if (mainAxisMax == Int.MAX_VALUE) {
                                // An unbounded main axis stays unbounded; otherwise the child may
                                // use only what earlier fixed children left, floored at 0, with a
                                // main-axis minimum of 0.
                                Int.MAX_VALUE
                            } else {
                                (mainAxisMax - fixedSpace).coerceAtLeast(0L).toInt()
                            },
                            0,
                            oe1.g(constraintsFactory)
                        ),
                        orientation
                    )
                )

                // The gap after this child is cut to the room left after it, so a full row adds no
                // gap: a main-axis max of 100, fixedSpace 80, a child of 15 and spacing 10 give
                // lastSpacing 5.
                lastSpacing = min(
                    arrangementSpacingPx.toInt(),
                    (mainAxisMax - fixedSpace - rc.a(placeable)).coerceAtLeast(0L).toInt()
                )

                fixedSpace += rc.a(placeable) + lastSpacing
                // The cross extent is the placeable's d in a row and its c in a column; only the
                // largest seen so far is kept.
                crossAxisSpace = max(
                    crossAxisSpace,
                    if (orientation == xg4.Horizontal) {
                        placeable.d
                    } else {
                        placeable.c
                    }
                )

                placeables[i] = placeable
            }
        }
        var totalCrossAxisSpace: Int

        if (weightedSpace == 0) {
            // subtract the last added spacing, there is no reason to add it
            // to the fixedSpace as there is no children after it
            fixedSpace -= lastSpacing
            // With no weighted children this stays 0, so the main-axis size below comes from
            // fixedSpace alone.
            totalCrossAxisSpace = 0
        } else {
            // Weighted children fill up to the main-axis maximum when it is bounded; when it is
            // unbounded they only aim at the main-axis minimum.
            val targetSpace =
                if (weightSum > 0f && oe1.h(constraintsFactory) != Int.MAX_VALUE)
                    oe1.h(constraintsFactory) else oe1.j(constraintsFactory)
            // total space between the weighted children
            val spaceBetweenWeightedChildren = arrangementSpacingPx * (weightedSpace - 1)
            // Example: a target of 300, fixedSpace 100, and two weighted children with spacing 10
            // leave 300 - 100 - 10 = 190 to share; a negative result is floored at 0.
            val remainingToTarget =
                (targetSpace - fixedSpace - spaceBetweenWeightedChildren).coerceAtLeast(0L)

            // calculate the size of one weight unit
            val weightUnitSpace = if (weightSum > 0f) remainingToTarget / weightSum else 0f

            // remainder holds the pixels gained or lost by rounding each share; 190 split over
            // weights 1, 1, 1 gives 63.33 each, rounded to 63, so remainder is 190 - 189 = 1.
            var remainder = remainingToTarget - (0 until size).sumOf {
                (xu6.c(parentData[it]) * weightUnitSpace).roundToInt()
            }

            // measure weighted children
            var occupiedSpace = 0
            // Second pass: only slots still null are measured. Their summed extents plus the gaps
            // between them are clamped between 0 and the main-axis max minus fixedSpace.
            for (i in 0 until size) {
                if (placeables[i] == null) {
                    val child = measurableList[i] as ay4
                    val weight = parentData[i]
                    val weight1 = xu6.c(weight)

                    // The first pass fills every slot whose weight is not positive, so any empty
                    // slot here must belong to a weighted child.
                    check(weight1 > 0f) { "All weights <= 0 should have placeables" }

                    // hand out the rounding remainder one pixel at a time
                    val remainderUnit = remainder.sign
                    remainder -= remainderUnit

                    // The floor at 0 keeps a -1 adjustment on a zero share from producing a
                    // negative size.
                    val mainSize =
                        max(0, (weightUnitSpace * weight1).roundToInt() + remainderUnit)

                    val placeable = child.t(
                        androidx.compose.foundation.layout.a.n(
                            ij3.a(
                                if (weight == null || weight.b) {
                                    if (mainSize == Int.MAX_VALUE) 0 else mainSize
                                } else {
                                    0
                                },
                                mainSize,
                                0,
                                oe1.g(constraintsFactory)
                            ),
                            orientation
                        )
                    )

                    // This adds the measured extent, which can be less than the share when the
                    // minimum was 0.
                    occupiedSpace += rc.a(placeable)

                    crossAxisSpace = max(
                        crossAxisSpace,
                        if (orientation == xg4.Horizontal) {
                            placeable.d
                        } else {
                            placeable.c
                        }
                    )

                    placeables[i] = placeable
                }
            }
            // the main axis size of the weighted children and the spacing between them
            totalCrossAxisSpace =
                (occupiedSpace + spaceBetweenWeightedChildren).coerceIn(
                    0L,
                    oe1.h(constraintsFactory) - fixedSpace
                ).toInt()
        }

        // the main axis size
        val mainAxisSpace = (fixedSpace + totalCrossAxisSpace).coerceAtLeast(0L).toInt().let {
            // The layout is never smaller on the main axis than the main-axis minimum.
            max(it, oe1.j(constraintsFactory))
        }
        // Expand takes the whole cross maximum when it is bounded; otherwise the largest child
        // cross extent is used, but not below the cross minimum.
        val crossAxisSpaceConstraint =
            if (oe1.g(constraintsFactory) != Int.MAX_VALUE && crossAxisSize == vh7.Expand) {
                oe1.g(constraintsFactory)
            } else {
                max(crossAxisSpace, oe1.i(constraintsFactory).coerceAtLeast(0))
            }

        val mainAxisPositions = IntArray(size) { 0 }

        // Every slot is filled by now, because each child was measured in one of the two passes.
        val childrenMainAxisSize = IntArray(size) { index ->
            placeables[index]!!.let { rc.a(it) }
        }

        // The arrangement writes each child's main-axis offset into mainAxisPositions; the Row
        // variant also receives the layout direction.
        if (orientation == xg4.Vertical) {
            verticalArrangement?.c(
                measureScope,
                mainAxisSpace,
                childrenMainAxisSize,
                mainAxisPositions
            )
                ?: throw IllegalArgumentException("null verticalArrangement in Column")
        } else {
            horizontalArrangement?.b(
                measureScope,
                mainAxisSpace,
                childrenMainAxisSize,
                measureScope.layoutDirection,
                mainAxisPositions
            )
                ?: throw IllegalArgumentException("null horizontalArrangement in Row")
        }

        // ry0 gets the cross size, main size, child count and positions, and fe0 uses it with rc
        // when placing the children.
        val rowColumnResult =
            ry0(crossAxisSpaceConstraint, mainAxisSpace, size, mainAxisPositions)
        // The main and cross sizes are mapped back to width and height by orientation.
        val layoutWidth =
            if (orientation == xg4.Horizontal) mainAxisSpace else crossAxisSpaceConstraint
        val layoutHeight =
            if (orientation == xg4.Horizontal) crossAxisSpaceConstraint else mainAxisSpace
        // placing the children
        return gy4.W(measureScope, layoutWidth, layoutHeight, fe0(rc, rowColumnResult, measureScope, 9))
    }

    // Intrinsic size, using the row or the column variant depending on the orientation.
    override fun b(
        scope: ko5,
        measurables: List<*>,
        height: Int
    ): Int = if (orientation == xg4.Horizontal) {
        // Each intrinsic override picks one of two p74 entries by orientation and passes the
        // children, the given size and the spacing converted by scope.i0.
        p74.g.invoke(
            measurables,
            height,
            scope.i0(arrangementSpacing)
        )
    } else {
        p74.h.invoke(
            measurables,
            height,
            scope.i0(arrangementSpacing)
        )
    }

    // Intrinsic size, using the row or the column variant depending on the orientation.
    override fun c(
        scope: ko5,
        measurables: List<*>,
        width: Int
    ): Int = if (orientation == xg4.Horizontal) {
        p74.a.invoke(
            measurables,
            width,
            scope.i0(arrangementSpacing)
        )
    } else {
        p74.b.invoke(
            measurables,
            width,
            scope.i0(arrangementSpacing)
        )
    }

    // Intrinsic size, using the row or the column variant depending on the orientation.
    override fun d(
        scope: ko5,
        measurables: List<*>,
        height: Int
    ): Int = if (orientation == xg4.Horizontal) {
        p74.c.invoke(
            measurables,
            height,
            scope.i0(arrangementSpacing)
        )
    } else {
        p74.d.invoke(
            measurables,
            height,
            scope.i0(arrangementSpacing)
        )
    }

    // Intrinsic size, using the row or the column variant depending on the orientation.
    override fun e(
        scope: ko5,
        measurables: List<*>,
        width: Int
    ): Int = if (orientation == xg4.Horizontal) {
        p74.e.invoke(
            measurables,
            width,
            scope.i0(arrangementSpacing)
        )
    } else {
        p74.f.invoke(
            measurables,
            width,
            scope.i0(arrangementSpacing)
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RowColumnMeasurePolicy) return false
        if (orientation != other.orientation) return false
        if (horizontalArrangement != other.horizontalArrangement) return false
        if (verticalArrangement != other.verticalArrangement) return false
        // Spacing is compared through na2.a rather than a plain Float comparison.
        if (!na2.a(arrangementSpacing, other.arrangementSpacing)) return false
        if (crossAxisSize != other.crossAxisSize) return false
        if (crossAxisAlignment != other.crossAxisAlignment) return false
        return true
    }

    override fun hashCode(): Int {
        var result = orientation.hashCode()
        // Null arrangements hash as 0, so two policies with null arrangements get the same hash.
        result = 31 * result + (horizontalArrangement?.hashCode() ?: 0)
        result = 31 * result + (verticalArrangement?.hashCode() ?: 0)
        result = 31 * result + arrangementSpacing.hashCode()
        result = 31 * result + crossAxisSize.hashCode()
        result = 31 * result + crossAxisAlignment.hashCode()
        return result
    }

    override fun toString(): String {
        return "RowColumnMeasurePolicy(" +
                "orientation=$orientation, " +
                "horizontalArrangement=$horizontalArrangement, " +
                "verticalArrangement=$verticalArrangement, " +
                "arrangementSpacing=${na2.b(arrangementSpacing)}, " +
                "crossAxisSize=$crossAxisSize, " +
                "crossAxisAlignment=$crossAxisAlignment)"
    }
}
