/*
 * A predicate over a fixed collection, with the test chosen by kind: plain membership, trimming a
 * list, or membership of a view key taken from a map entry.
 */
package unnamed

import android.view.View

class CollectionFilter(
    val collection: Collection<Any?>,
    val kind: Int,
) : (Any?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?): Boolean = when (kind) {
        0 -> collection.contains(o)
        1 -> collection.contains(o)
        // This changes the argument list, keeping only elements also in the collection, and
        // returns true only if something was removed.
        2 -> (o as MutableList<Any?>).retainAll(collection)
        else -> {
            val view = (o as Map.Entry<*, *>).value as View
            val tags = ViewTags.registry
            collection.contains(ViewKeys.keyOf(view))
        }
    }
}
