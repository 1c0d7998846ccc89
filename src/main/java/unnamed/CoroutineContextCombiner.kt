/*
 * Folds one element into a context with plus, so an element with the same key replaces the
 * existing one.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

class CoroutineContextCombiner(arity: Int) : Lambda<Any?>(arity), (Any?, Any?) -> Any? {
    override fun invoke(context: Any?, element: Any?): Any? {
        return (context as CoroutineContext).plus(element as CoroutineContext.Element)
    }
}
