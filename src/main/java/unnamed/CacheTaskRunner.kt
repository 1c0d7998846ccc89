package unnamed

import com.rennovel.foundation.log.Log
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch

object CacheTaskRunner {

    /**
     * All work launched in this scope runs on one executor thread.
     */
    val scope = CoroutineScope(
        Executors.newSingleThreadExecutor().asCoroutineDispatcher() + SupervisorJob()
    )

    /** Uploads the request's file, one request at a time; onFinished runs after success or failure. */
    fun enqueueForegroundTask(request: CacheRequest) {
        scope.launch {
            try {
                loadEntries(request)
            } catch (e: Exception) {
                Log.warn(Log.Tag.OSS, "Upload %s failed: %s", request.key, e.toString())
            } finally {
                request.onFinished?.invoke()
            }
        }
    }

    /**
     * Reads the entries stored in the request's file and hands each one to the request's collector.
     * @param request the cache request to process
     */
    suspend fun loadEntries(request: CacheRequest) {
        val entries = channelFlow(
                CacheEntryReader(request.file, request.payload, null),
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
