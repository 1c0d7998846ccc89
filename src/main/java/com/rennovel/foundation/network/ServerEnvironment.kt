/*
 * Lists the server environments, each with the raw string exposed through RawValued.
 */
package com.rennovel.foundation.network

import androidx.annotation.Keep
import unnamed.RawValued

@Keep
enum class ServerEnvironment(override val rawValue: String) : RawValued {
    Development("dev"),
    Test("test"),
    Staging("staging"),
    Production("production"),
}
