package com.rennovel.foundation.util

import android.content.Context
import com.tencent.mmkv.MMKV
import unnamed.ComponentInitializer

/** Sets up the app's key-value store (MMKV) before anything reads it. */
class PreferencesInitializer : ComponentInitializer {
    override fun create(context: Context) {
        MMKV.initialize(context)
    }

    override fun dependencies() = emptyList<Class<out ComponentInitializer>>()
}
