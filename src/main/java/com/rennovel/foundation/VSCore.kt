package com.rennovel.foundation

import android.content.Context
import unnamed.ComponentInitializer

/** The core start-up step that the app's initializers depend on. */
class VSCore : ComponentInitializer {
    override fun create(context: Context) {
    }

    override fun dependencies() = emptyList<Class<out ComponentInitializer>>()
}
