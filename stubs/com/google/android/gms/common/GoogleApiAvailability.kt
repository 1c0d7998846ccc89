// Stand-in for Google Play services' availability check: this machine reports Play services present and current.
package com.google.android.gms.common

import android.content.Context

class GoogleApiAvailability private constructor() {
    /**
     * Always SUCCESS here, ignoring context and minApkVersion, with getApkVersion fixed; the real
     * calls check the installed Play services.
     */
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS

    fun getApkVersion(context: Context): Int = GOOGLE_PLAY_SERVICES_VERSION_CODE

    fun isUserResolvableError(errorCode: Int): Boolean = errorCode == ConnectionResult.SERVICE_MISSING ||
        errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || errorCode == ConnectionResult.SERVICE_DISABLED

    companion object {
        const val GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000

        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance() = instance
    }
}

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
    const val SERVICE_VERSION_UPDATE_REQUIRED = 2
    const val SERVICE_DISABLED = 3
}
