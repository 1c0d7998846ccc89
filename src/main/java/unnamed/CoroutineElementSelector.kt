package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher as CoroutineElement

/**
 * Keeps an element only if it is a CoroutineElement, otherwise returns null. INSTANCE is shared.
 */
class CoroutineElementSelector(arity: Int) : Lambda<CoroutineElement?>(arity),
    Function1<CoroutineContext.Element, CoroutineElement?> {

    override fun invoke(element: CoroutineContext.Element): CoroutineElement? {
        return if (element is CoroutineElement) element else null
    }

    companion object {
        @JvmField
        val INSTANCE = CoroutineElementSelector(1)
    }
}
