/*
 * Holds one environment's server URLs and optional bucket name; the portal and academy URLs have
 * defaults.
 */
package com.rennovel.foundation.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerConfiguration(
    val apiServerUrl: String,
    val biServerUrl: String,
    val webPortalUrl: String = "https://localhost/",
    val academyServerUrl: String = "https://localhost/",
    val ossBucketName: String?,
)
