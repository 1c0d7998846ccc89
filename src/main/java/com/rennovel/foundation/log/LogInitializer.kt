package com.rennovel.foundation.log

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import com.rennovel.foundation.util.DebugUtilInitializer
import unnamed.LogConfig
import unnamed.Settings

@Keep
class LogInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        // Defaults to 3 in debug builds and 4 otherwise, unless "com.rennovel.loglevel" overrides
        // it.
        val customLevel = Settings.getOrDefault(
            if (Settings.debugBuild) 3 else 4,
            "com.rennovel.loglevel"
        )
        LogConfig.level = customLevel

        // Each tag owns one bit of the enabled mask; clear it when the tag is switched off.
        for (tag in Log.Tag.values()) {
            // The key uses the prefixed name, e.g. "com.rennovel.logtag.vb_camera". A missing key
            // counts as enabled.
            val enabled = Settings.getOrDefault(true, "com.rennovel.logtag.${tag.string.lowercase()}")
            if (!enabled) {
                // Bits are only cleared here, never set.
                LogConfig.enabledTags = LogConfig.enabledTags.and(1L.shl(tag.ordinal).inv())
            }
        }
    }

    /**
     * DebugUtilInitializer runs before this one.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(DebugUtilInitializer::class.java)
}
