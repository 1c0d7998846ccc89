/*
 * Wraps a BeanDefinition for resolution against an InstanceContext; holders compare and hash by
 * that definition alone, whatever their subclass.
 */
package unnamed

import org.koin.core.instance.InstanceContext

abstract class BeanDefinitionHolder(val beanDefinition: BeanDefinition) {
    abstract fun resolve(scopeRegistry: InstanceContext): Any

    final override fun equals(other: Any?) =
        beanDefinition == (other as? BeanDefinitionHolder)?.beanDefinition

    final override fun hashCode() = beanDefinition.hashCode()
}
