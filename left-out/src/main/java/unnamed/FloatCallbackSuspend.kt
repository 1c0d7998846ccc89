/*
 * Casts the owner's stored value to a Float callback and calls it with the progress.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class FloatCallbackSuspend(val owner: ObservableValue) {
  @Suppress("UNCHECKED_CAST")
  suspend operator fun invoke(coroutine: CoroutineScope, progress: Float) {
    (owner.value as Function1<Float, Unit>).invoke(progress)
  }
}
