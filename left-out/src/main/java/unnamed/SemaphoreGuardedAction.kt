package unnamed

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class SemaphoreGuardedAction(
    val source: DataSource,
    val libsInfo: LibsInfo,
    val semaphore: Semaphore,
    val cachedKey: CachedKey
) : SuspendingSource {

    // Holds a permit while the blocking work runs on an interruptible thread
    override suspend fun load(): LoadResult = semaphore.withPermit {
        // The permit is released however the block ends, including when cancellation interrupts
        // the blocking work.
        runInterruptible(EmptyCoroutineContext, BlockingTask(this, 10)) as LoadResult
    }
}
