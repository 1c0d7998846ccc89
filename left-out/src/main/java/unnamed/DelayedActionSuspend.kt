/*
 * Suspends for the given duration through DelayHelper, on the owner's target.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class DelayedActionSuspend(val owner: ActionOwner, val duration: Float) {
  suspend operator fun invoke(coroutine: CoroutineScope) {
    DelayHelper.delay(owner.target, duration)
  }
}
