/*
 * Holds server configurations per environment: development, staging and production are required,
 * test may be null.
 */
package com.rennovel.foundation.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerConfigurations(
    val development: ServerConfiguration,
    val staging: ServerConfiguration,
    val production: ServerConfiguration,
    val test: ServerConfiguration?,
)
