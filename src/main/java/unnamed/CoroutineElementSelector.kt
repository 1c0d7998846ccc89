package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Keeps an element only if it is a CoroutineDispatcher, otherwise returns null. INSTANCE is shared.
 */
class CoroutineElementSelector(arity: Int) : Lambda<CoroutineDispatcher?>(arity),
    Function1<CoroutineContext.Element, CoroutineDispatcher?> {

    override fun invoke(element: CoroutineContext.Element): CoroutineDispatcher? {
        return if (element is CoroutineDispatcher) element else null
    }

    companion object {
        @JvmField
        val INSTANCE = CoroutineElementSelector(1)
    }
}
