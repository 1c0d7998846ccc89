/*
 * Entry-set view whose membership and removal go straight to the map exposed by EntryMapSource;
 * subclasses must also implement that interface, or the casts in contains and remove throw
 * ClassCastException.
 */
package unnamed

abstract class MapEntrySet : AbstractMutableSet<Map.Entry<Any?, Any?>>() {
    final override operator fun contains(element: Map.Entry<Any?, Any?>): Boolean {
        val map = (this as EntryMapSource).map
        val value = map[element.key]
        // A null value only matches when the key is actually present
        return if (value != null) {
            value == element.value
        } else {
            element.value == null && map.containsKey(element.key)
        }
    }

    final override fun remove(element: Map.Entry<Any?, Any?>): Boolean {
        return (this as EntryMapSource).map.remove(element.key, element.value)
    }
}
