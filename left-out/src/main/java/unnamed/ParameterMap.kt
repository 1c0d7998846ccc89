/*
 * Wraps a string-keyed map of ParameterValue, taking equality and hashing from the map and
 * iterating it as key-value pairs; EMPTY is one shared instance over an empty map.
 */
package unnamed

class ParameterMap(
    val entries: Map<String, ParameterValue>
) : Iterable<Pair<String, ParameterValue>> {

    companion object {
        val EMPTY: ParameterMap = ParameterMap(emptyMap())
    }

    override fun equals(other: Any?): Boolean {
        return this === other ||
                (other is ParameterMap && entries == other.entries)
    }

    override fun hashCode(): Int = entries.hashCode()

    override fun iterator(): Iterator<Pair<String, ParameterValue>> {
        // Iteration walks a list of pairs copied at this call, so removing through it cannot
        // change entries.
        val result = ArrayList<Pair<String, ParameterValue>>(entries.size)
        for (entry in entries) {
            result.add(entry.key to entry.value)
        }
        return result.iterator()
    }

    override fun toString(): String = "Parameters(entries=$entries)"
}
