/*
 * Wraps a stored value, compares and hashes by it alone, and returns it unchanged from any read
 * scope.
 */
package unnamed

class ValueHolder3(
    val value: StoredValue
) : ValueReader {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ValueHolder3 && value == other.value
    }

    override fun hashCode(): Int = value.hashCode()

    override fun read(scope: ReadScope): Any {
        return value
    }
}
