package com.rennovel.safemode.service

/** What the safe-mode screen shows after repeated crashes on launch, as the server sends it. */
data class CrashGuide(
    val title: String,
    val message: String,
    val link: String,
    val actionText: String,
    val imageName: String?,
    val showSupport: Boolean,
)
