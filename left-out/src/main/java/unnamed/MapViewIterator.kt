/*
 * One iterator class serves three views of a RippleMap, chosen by kind: entries for 0, keys for 1
 * and values otherwise.
 */
package unnamed

internal class MapViewIterator(map: RippleMap, iterator: Iterator<Any?>, val kind: Int) : FastMapIterator(map, iterator), MutableIterator<Any?> {
    override fun next(): Any? {
        when (kind) {
            0 -> {
                // Entries advance first and wrap the new current node.
                advance()
                this.node ?: throw IllegalStateException()
                return MapEntryView(this)
            }
            1 -> {
                // Keys and values read the last entry before advancing, and throw when there is
                // none.
                val node = this.lastEntry ?: throw IllegalStateException()
                advance()
                return node.key
            }
            else -> {
                val node = this.lastEntry ?: throw IllegalStateException()
                advance()
                return node.value
            }
        }
    }
}
