package com.rennovel.voice.model.serialization

import unnamed.q94
import unnamed.v94

/**
 * version is required, and a missing or null value throws in the adapter.
 */
@v94(generateAdapter = true)
class RawProjectConfig(
    @q94(name = "version") val version: Int
)
