// Stand-in for Play Asset Delivery's pack status codes.
package com.google.android.play.core.assetpacks.model

object AssetPackStatus {
    const val UNKNOWN = 0
    const val PENDING = 1
    const val DOWNLOADING = 2
    const val TRANSFERRING = 3
    const val COMPLETED = 4
    const val FAILED = 5
    const val CANCELED = 6
    const val WAITING_FOR_WIFI = 7
    const val NOT_INSTALLED = 8
    const val REQUIRES_USER_CONFIRMATION = 9
}

/**
 * Holds only some of the library's error codes; INTERNAL_ERROR, for one, is absent.
 */
object AssetPackErrorCode {
    const val NO_ERROR = 0
    const val PACK_UNAVAILABLE = -2
    const val INVALID_REQUEST = -3
    const val NETWORK_ERROR = -6
    const val NETWORK_UNRESTRICTED = -12
    const val CONFIRMATION_NOT_REQUIRED = -14
}
