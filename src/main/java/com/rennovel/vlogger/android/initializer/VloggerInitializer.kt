/*
 * Final startup step, run after the router, resource, analytics, VSCore and Koin initializers. It
 * logs the app name, version and device name, then initializes AIModelInitializer and
 * ThirdPartyInitializer through AppStartup in that order.
 */
package com.rennovel.vlogger.android.initializer

import android.content.Context
import android.os.Looper
import com.rennovel.foundation.VSCore
import com.rennovel.foundation.log.Log
import com.rennovel.vlogger.android.di.KoinInitializer
import unnamed.AppStartup
import unnamed.BuildInfo
import unnamed.ComponentInitializer
import unnamed.DeviceNameStore

class VloggerInitializer : ComponentInitializer {

    override fun dependencies() = listOf(
            BaseRouterInitializer::class.java,
            ResourceInitializer::class.java,
            AnalyticsInitializer::class.java,
            VSCore::class.java,
            KoinInitializer::class.java,
    )

    override fun create(context: Context) {
        Looper.myLooper() == Looper.getMainLooper()
        // AnalyticsInitializer, a dependency, has already set DeviceNameStore.context before the
        // device name is read here.
        Log.info(
                Log.Tag.App, "Application %s Version: %s(%d-%s) Launch on device: %s",
                BuildInfo.appName, BuildInfo.versionName, BuildInfo.versionCode, "c9a6aff25", DeviceNameStore.lazyDeviceName.value,
        )
        // These two are started only from here, so they always run after every listed dependency
        // has completed.
        AppStartup.getInstance(context).initializeComponent(AIModelInitializer::class.java)
        AppStartup.getInstance(context).initializeComponent(ThirdPartyInitializer::class.java)
    }

}
