package com.rennovel.vlogger.android.initializer

import android.content.Context
import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import unnamed.ComponentInitializer

class ThirdPartyInitializer : ComponentInitializer {

    override fun dependencies() = emptyList<Class<out ComponentInitializer>>()

    override fun create(context: Context) {
        if (context == null) {
            throw IllegalArgumentException("Context must not be null.")
        }
        val appContext = context.applicationContext
        val runtimeModel = OkHttp3Downloader(appContext)
        val persistenceModel = LruCache(appContext)
        // Fixed pool of 3 threads with zero keep-alive. The unbounded PriorityBlockingQueue queues
        // extra tasks instead of rejecting them. Thread priority is MIN_PRIORITY + 3 = 4.
        // (Picasso's own executor service, stats and dispatcher, which the builder makes.)
        val instance = Picasso.Builder(appContext)
                .downloader(runtimeModel)
                .memoryCache(persistenceModel)
                .build()
        // The instance is built before taking the lock. A second create throws rather than
        // replacing the existing MediaManager.
        Picasso.setSingletonInstance(instance)
    }
}
