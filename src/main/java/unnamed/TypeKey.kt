/*
 * Koin qualifier for a class: value, equality, hash code and the q:'name' text all come from the
 * full class name computed once at construction.
 */
package unnamed

import kotlin.reflect.KClass
import org.koin.core.qualifier.Qualifier
import org.koin.ext.getFullName

/**
 * Key that identifies a type by the name derived from its [KClass].
 */
class TypeKey(val type: KClass<*>) : Qualifier {
    val name = type.getFullName()
    override val value: String get() = name
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes first means the cast below cannot fail, and null or foreign
        // objects are unequal.
        if (javaClass != other?.javaClass) return false
        val that = other as TypeKey
        if (name != that.name) return false
        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "q:'$name'"
    }
}
