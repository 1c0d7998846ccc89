/*
 * A preferences map that can be edited while a mutability flag permits it. Reads go straight to
 * the map. putValue removes a key on null and stores sets as unmodifiable copies. Equality,
 * hashing and text output depend only on the map contents.
 */
package unnamed

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

class EditablePreferences(
    @JvmField val preferencesMap: MutableMap<PreferenceKey<*>, Any>,
    mutable: Boolean
) : BasePreferences() {
    /**
     * Starts from an empty map.
     */
    constructor(mutable: Boolean) : this(mutableMapOf(), mutable)

    override fun get(key: PreferenceKey<*>): Any? {
        return preferencesMap[key]
    }

    /**
     * Held in an AtomicBoolean so every thread reads and updates the same flag.
     */
    @JvmField
    val mutableFlag: AtomicBoolean = AtomicBoolean(mutable)

    /**
     * Throws IllegalStateException whenever the flag is true, and otherwise returns without
     * effect.
     */
    fun assertMutable() {
        if (mutableFlag.get()) throw IllegalStateException("Do mutate preferences once returned to DataStore.")
    }

    fun setValue(key: PreferenceKey<*>, value: Any?) {
        putValue(key, value)
    }

    fun putValue(key: PreferenceKey<*>, value: Any?) {
        assertMutable()
        when (value) {
            null -> {
                assertMutable()
                preferencesMap.remove(key)
            }

            is Set<*> -> {
                // The set is copied before wrapping, so later changes to the caller's set do not
                // reach the stored value.
                preferencesMap[key] = Collections.unmodifiableSet(value.toSet())
            }

            else -> preferencesMap[key] = value
        }
    }

    /**
     * The flag is ignored, so two instances with equal maps are equal whatever their mutability.
     */
    override fun equals(other: Any?): Boolean =
        other is EditablePreferences && (preferencesMap == other.preferencesMap)

    override fun hashCode(): Int = preferencesMap.hashCode()

    override fun toString(): String =
        preferencesMap.entries.joinToString(",\n", prefix = "{\n", postfix = "\n}",
            transform = {
                "${it.key} = ${it.value}"
            })
}
