package com.rennovel.foundation.network.response

/** The body of a failed API call: the server's error code and its message. */
data class ErrorResponse(
    val code: Int,
    val message: String? = null,
)
