// Stand-in for the Facebook SDK's core: initialized by FacebookInitProvider (in the manifest) with the application and the
// app id from the manifest meta-data "com.facebook.sdk.ApplicationId"; runs its background work on one executor.
package com.facebook

import android.content.Context
import android.content.pm.PackageManager
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object FacebookSdk {
    @Volatile
    private var context: Context? = null
    private val executor: Executor = Executors.newSingleThreadExecutor()

    /** Whether sign-in may prefetch custom tabs; off unless the app turns it on. */
    @JvmStatic
    var hasCustomTabsPrefetching = false

    @JvmStatic
    var applicationId: String? = null
        private set

    @JvmStatic
    fun sdkInitialize(applicationContext: Context) {
        context = applicationContext.applicationContext
        applicationId = applicationContext.packageManager
            .getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("com.facebook.sdk.ApplicationId")
    }

    @JvmStatic
    fun isInitialized() = context != null

    @JvmStatic
    fun getApplicationContext(): Context = context ?: throw FacebookException("The SDK has not been initialized")

    @JvmStatic
    fun getExecutor(): Executor = executor
}

open class FacebookException(message: String?) : RuntimeException(message)
