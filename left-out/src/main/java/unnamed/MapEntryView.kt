/*
 * A mutable map entry on c36 that keeps its own value and writes changes through to the builder
 * behind map.c. When that iterator is active, setValue also rebuilds its path so iteration
 * continues from the same key.
 */
package unnamed

import java.util.NoSuchElementException

class MapEntryView(
    val map: c36,
    key: Any?,
    var current: Any?,
) : fv4<Any?, Any?>(key, current), MutableMap.MutableEntry<Any?, Any?> {

    override val value: Any?
        get() = current

    override fun setValue(newValue: Any?): Any? {
        val oldValue = current
        current = newValue

        val iterator = map.c
        val builder = iterator.i
        val entryKey = key
        // Only a key still in the builder is written through; otherwise only the local value
        // changes.
        if (builder.containsKey(entryKey)) {
            if (iterator.e) {
                if (!iterator.e) {
                    throw NoSuchElementException()
                }
                // Reads the key at the iterator's current position before writing, so the path can
                // be rebuilt from it.
                val node = iterator.c[iterator.d]
                val currentKey = node.c[node.e]
                builder[entryKey] = newValue
                // Rebuild the iterator path so iteration continues at the same key
                iterator.c(currentKey?.hashCode() ?: 0, builder.e, currentKey, 0)
            } else {
                builder[entryKey] = newValue
            }
            // Both write paths end by copying builder.v into iterator.x.
            iterator.x = builder.v
        }

        return oldValue
    }
}
