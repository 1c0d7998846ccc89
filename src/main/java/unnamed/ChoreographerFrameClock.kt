/*
 * Supplies frame times from the main thread's Choreographer, fetched once during initialization by
 * blocking on the main dispatcher. withFrameNanos posts one frame callback and resumes the caller
 * with onFrame's result for that frame's timestamp.
 */
package unnamed

import android.view.Choreographer
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import androidx.compose.runtime.MonotonicFrameClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object ChoreographerFrameClock : MonotonicFrameClock {
    @JvmField
    val choreographer: Choreographer

    init {
        val defaultDispatcher = Dispatchers.Default
        choreographer = runBlocking(
            Dispatchers.Main.immediate,
            { Choreographer.getInstance() }
        ) as Choreographer
    }

    override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = suspendCancellableCoroutine { cont ->
        val callback = Choreographer.FrameCallback { frameTimeNanos ->
            cont.resume(onFrame(frameTimeNanos))
        }

        choreographer.postFrameCallback(callback)

        // Removing the callback on cancellation keeps onFrame from running for a caller that has
        // gone away.
        cont.invokeOnCancellation {
            choreographer.removeFrameCallback(callback)
        }
    }
}
