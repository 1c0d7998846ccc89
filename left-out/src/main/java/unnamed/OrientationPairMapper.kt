/*
 * Turns a MeasuredPair into a two-element list: its measure as a float, and whether its
 * orientation is exactly LayoutOrientation.Vertical. The scope is not used.
 */
package unnamed

import kotlin.collections.listOf

class OrientationPairMapper : (SaveScope, MeasuredPair) -> List<Any> {
    override fun invoke(scope: SaveScope, pair: MeasuredPair): List<Any> =
        listOf(pair.measure.floatValue(), pair.orientation.value === LayoutOrientation.Vertical)

    companion object {
        @JvmField
        val Instance = OrientationPairMapper()
    }

}
