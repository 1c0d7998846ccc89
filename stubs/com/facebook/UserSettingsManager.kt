// Stand-in for the Facebook SDK's user settings (auto-init, automatic app events): each setting kept in the app's preferences.
package com.facebook

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

object UserSettingsManager {
    class UserSetting(val key: String, val defaultVal: Boolean) {
        var value: Boolean? = null
        var lastTS: Long = 0
    }

    @JvmField
    val isInitialized = AtomicBoolean(false)

    @JvmField
    val autoInitEnabled = UserSetting("com.facebook.sdk.AutoInitEnabled", true)

    @JvmField
    val autoLogAppEventsEnabled = UserSetting("com.facebook.sdk.AutoLogAppEventsEnabled", true)

    private fun preferences() =
        FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.sdk.USER_SETTINGS", Context.MODE_PRIVATE)

    @JvmStatic
    fun initializeIfNotInitialized() {
        // Only stored preferences are read on first use; the SDK also reads these settings from
        // the manifest meta-data when nothing is stored.
        if (!FacebookSdk.isInitialized() || !isInitialized.compareAndSet(false, true)) return
        val stored = preferences()
        for (setting in listOf(autoInitEnabled, autoLogAppEventsEnabled)) {
            if (setting.value == null && stored.contains(setting.key)) {
                setting.value = stored.getBoolean(setting.key, setting.defaultVal)
                setting.lastTS = stored.getLong(setting.key + "_ts", 0)
            }
        }
    }

    @JvmStatic
    fun storeUserSetting(setting: UserSetting) {
        preferences().edit()
            .putBoolean(setting.key, setting.value ?: setting.defaultVal)
            .putLong(setting.key + "_ts", setting.lastTS)
            .apply()
    }

    @JvmStatic
    fun getAutoLogAppEventsEnabled(): Boolean {
        initializeIfNotInitialized()
        return autoLogAppEventsEnabled.value ?: autoLogAppEventsEnabled.defaultVal
    }
}
