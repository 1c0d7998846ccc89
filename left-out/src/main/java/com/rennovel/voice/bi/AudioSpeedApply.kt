/*
 * PageEvent subclass carrying a single required Boolean, applyAll, set at construction.
 */
package com.rennovel.voice.bi

import unnamed.PageEvent
import unnamed.v94

@v94(generateAdapter = true)
data class AudioSpeedApply(
    val applyAll: Boolean
): PageEvent()
