package unnamed

// Names under which the library copies in this package name a generic library class (each a star projection of the real one).

typealias BeanDefinition = org.koin.core.definition.BeanDefinition<*>
typealias SingletonDefinitionHolder = org.koin.core.instance.SingleInstanceFactory<*>
typealias ClipFlow = kotlinx.coroutines.flow.Flow<Any?>
typealias ErrorHandler = suspend kotlinx.coroutines.flow.FlowCollector<Any?>.(Throwable) -> Unit
