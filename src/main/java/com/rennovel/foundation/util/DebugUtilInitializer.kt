package com.rennovel.foundation.util

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.startup.Initializer
import unnamed.Settings

/** Tells the developer settings whether this is a debuggable build. */
class DebugUtilInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        Settings.debugBuild = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
