package unnamed

import androidx.compose.ui.node.a

object NodeComparator : Comparator<a> {
    override fun compare(
        node1: a,
        node2: a,
    ): Int {
        val mainComparison = node2.I.compareTo(node1.I)

        return if (mainComparison == 0) {
            node1.hashCode().compareTo(node2.hashCode())
        } else {
            mainComparison
        }
    }
}
