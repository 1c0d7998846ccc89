package unnamed

import android.view.Choreographer
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object ChoreographerFrameClock : FrameClock {
    @JvmField
    val choreographer: Choreographer

    init {
        val defaultDispatcher = DispatcherDefaults.defaultDispatcher
        // Resolved once, when the object initializes, by blocking until the provider returns on
        // the immediate dispatcher.
        choreographer = ClientLogger.runBlocking(
            (IoDispatcher.dispatcher as HandlerDispatcherImpl).immediate,
            ChoreographerProvider(2, null)
        ) as Choreographer
    }

    /**
     * onFrame runs inside the frame callback, and its result resumes the caller.
     */
    override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = suspendCancellableCoroutine { cont ->
        val callback = Choreographer.FrameCallback { frameTimeNanos ->
            cont.resume(onFrame(frameTimeNanos))
        }

        choreographer.postFrameCallback(callback)

        // Removing the callback on cancellation means a cancelled caller's onFrame never runs.
        cont.invokeOnCancellation {
            choreographer.removeFrameCallback(callback)
        }
    }
}
