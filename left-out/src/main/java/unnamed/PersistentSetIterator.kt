/*
 * Walks a persistent linked set in link order. It starts at the given key and follows each node's
 * nextKey, and it stops after as many steps as the map has entries.
 */
package unnamed

import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

class PersistentSetIterator(
    private val map: PersistentLinkMap<Any?, PersistentSetMutator>,
    private var nextKey: Any?
) : Iterator<Any?> {
    private var index: Int = 0

    /**
     * The end is decided by counting against the map size, not by the value of nextKey.
     */
    override fun hasNext(): Boolean = index < map.size

    override fun next(): Any? {
        if (!hasNext()) {
            throw NoSuchElementException()
        }

        val result = nextKey
        index++
        val node = map[result] ?: throw ConcurrentModificationException(
            "Hash code of an element ($result) has changed after it was added to the persistent set."
        )
        nextKey = node.nextKey
        return result
    }
}
