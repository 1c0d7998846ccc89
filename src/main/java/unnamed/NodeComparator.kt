package unnamed

import androidx.compose.ui.node.LayoutNode as a

internal object NodeComparator : Comparator<a> {
    override fun compare(
        node1: a,
        node2: a,
    ): Int {
        val mainComparison = node2.depth.compareTo(node1.depth)

        return if (mainComparison == 0) {
            node1.hashCode().compareTo(node2.hashCode())
        } else {
            mainComparison
        }
    }
}
