/*
 * Pairs a module with a singleton definition holder, and two instances are equal only when both
 * parts are equal.
 */
package unnamed

class KoinDefinition(
    val module: ModuleBuilder,
    factory: SingletonDefinitionHolder
) {
    val factory = factory

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KoinDefinition) return false
        if (module != other.module) return false
        if (factory != other.factory) return false
        return true
    }

    // Hashes the module id and the wrapped definition.
    override fun hashCode(): Int {
        // The hash is built from module.id and the factory's beanDefinition.
        return module.id.hashCode() * 31 + factory.beanDefinition.hashCode()
    }

    override fun toString(): String {
        return "KoinDefinition(module=$module, factory=$factory)"
    }
}
