package com.rennovel.vlogger.android.initializer

import android.content.Context
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit
import unnamed.AppStore
import unnamed.CacheRepository
import unnamed.ComponentInitializer
import unnamed.MediaEngine
import unnamed.MediaManager
import unnamed.MediaRequestHub
import unnamed.NetworkExecutor
import unnamed.PriorityThreadFactory

class ThirdPartyInitializer : ComponentInitializer {

    override fun dependencies() = emptyList<Class<out ComponentInitializer>>()

    override fun create(context: Context) {
        if (context == null) {
            throw IllegalArgumentException("Context must not be null.")
        }
        val appContext = context.applicationContext
        val runtimeModel = MediaRequestHub(appContext, 10)
        val persistenceModel = AppStore(appContext)
        // Fixed pool of 3 threads with zero keep-alive. The unbounded PriorityBlockingQueue queues
        // extra tasks instead of rejecting them. Thread priority is MIN_PRIORITY + 3 = 4.
        val taskExecutor = NetworkExecutor(
                3,
                3,
                0L,
                TimeUnit.MILLISECONDS,
                PriorityBlockingQueue(),
                PriorityThreadFactory(Thread.MIN_PRIORITY + 3)
        )
        val lifecycleModel = CacheRepository(persistenceModel)
        val engine = MediaEngine(
                appContext,
                taskExecutor,
                MediaManager.defaultConfig,
                runtimeModel,
                persistenceModel,
                lifecycleModel)
        val instance = MediaManager(appContext, engine, persistenceModel, lifecycleModel)
        // The instance is built before taking the lock. A second create throws rather than
        // replacing the existing MediaManager.
        synchronized(MediaManager::class.java) {
            if (MediaManager.instance != null) {
                throw IllegalStateException("Singleton instance already exists.")
            }
            MediaManager.instance = instance
        }
    }
}
