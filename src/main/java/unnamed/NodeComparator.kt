/*
 * Orders layout nodes deepest first and breaks depth ties by hash code, so depth 3 sorts before
 * depth 1.
 */
package unnamed

import androidx.compose.ui.node.LayoutNode

internal object NodeComparator : Comparator<LayoutNode> {
    override fun compare(
        node1: LayoutNode,
        node2: LayoutNode,
    ): Int {
        val mainComparison = node2.depth.compareTo(node1.depth)

        return if (mainComparison == 0) {
            node1.hashCode().compareTo(node2.hashCode())
        } else {
            mainComparison
        }
    }
}
