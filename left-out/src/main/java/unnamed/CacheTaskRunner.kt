package unnamed

import java.util.concurrent.Executors
import kotlin.coroutines.EmptyCoroutineContext

object CacheTaskRunner {

    /**
     * All work launched in this scope runs on one executor thread.
     */
    val scope = AppCoroutineScope.create(
        ExecutorDispatcher(Executors.newSingleThreadExecutor()) + JobFactory.create()
    )

    /**
     * Reads the entries stored in the request's file and hands each one to the request's collector.
     * @param request the cache request to process
     */
    suspend fun loadEntries(request: CacheRequest) {
        val entries = FlowUtils.prepare(
            ChannelFlowBuilder(
                CacheEntryReader(request.file, request.payload, null),
                EmptyCoroutineContext,
                -2,
                BufferOverflow.SUSPEND,
            )
        )
        entries.collect(CacheEntryCollector(request, 0))
    }

    /**
     * Reads the entries stored in the request's file, then deletes the file.
     */
    suspend fun clearFile(request: CacheRequest) {
        val entries = CacheFileIO.readEntries(request.file, request.key, request.payload)
        entries.collect(CacheEntryCollector(request, 1))
        // The file is deleted only after every entry has been collected; if collection throws, the
        // file stays.
        request.file.delete()
    }

}
