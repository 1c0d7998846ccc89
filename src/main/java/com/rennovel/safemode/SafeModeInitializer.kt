package com.rennovel.safemode

import android.content.Context
import com.rennovel.vlogger.android.di.KoinInitializer
import unnamed.ComponentInitializer

/** Starts what safe mode needs: Koin, which then loads only the base module. */
class SafeModeInitializer : ComponentInitializer {
    override fun create(context: Context) {
    }

    override fun dependencies() = listOf(KoinInitializer::class.java)
}
