package com.rennovel.foundation.network.response

/** The server's diagnostics request: collect and upload logs, at which level, and which analytics to send. */
data class Diagnostics(
    val collectLogs: Boolean = false,
    val logLevel: Int = 0,
    val translAnalytics: Boolean? = null,
    val basicAnalytics: Boolean? = null,
    val errorAnalytics: Boolean? = null,
)
