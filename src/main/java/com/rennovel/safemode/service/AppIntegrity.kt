package com.rennovel.safemode.service

/** What the app-integrity check sends: the installed package and the digest of its signing certificate. */
data class AttestRequest(
    val packageName: String,
    val certificateSha256: String?,
)

/** The server's answer to the app-integrity check: whether it recognises the installed app. */
data class DeviceIntegrityResponse(
    val recognized: Boolean,
)
