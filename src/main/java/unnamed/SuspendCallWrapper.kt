/*
 * Binds a suspend function to one stored argument and calls it on invoke.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class SuspendCallWrapper(val function: suspend (Any?) -> Any?, val value: Any?) {
  suspend operator fun invoke(coroutine: CoroutineScope) = function(value)
}
