package unnamed

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import androidx.lifecycle.LifecycleCoroutineScopeImpl

/**
 * DESTROYED is the only state ordered below INITIALIZED, so every lifecycle that is not destroyed
 * gets the observer.
 */
internal suspend fun CoroutineScope.runLifecycleEffect(observer: LifecycleCoroutineScopeImpl) {
    val lifecycle = observer.lifecycle
    if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
        lifecycle.addObserver(observer)
    } else {
        // The lifecycle is already destroyed, so the scope's job is cancelled.
        coroutineContext.cancel()
    }
}
