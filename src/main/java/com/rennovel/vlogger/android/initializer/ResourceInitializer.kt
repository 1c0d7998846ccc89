package com.rennovel.vlogger.android.initializer

import android.content.Context
import unnamed.AppFolders
import unnamed.AsrLanguage
import unnamed.ComponentInitializer

class ResourceInitializer : ComponentInitializer {

    override fun dependencies() = emptyList<Class<out ComponentInitializer>>()

    /**
     * Declares no dependencies, so it may run before other initializers.
     */
    override fun create(context: Context) {
        AsrLanguage.initialize(context)
        // The app's folders (files, cache, temp), before analytics and any export read them.
        AppFolders.initFolders(context)
    }

}
