/*
 * PageEvent subclass holding one required Boolean, applyAll, fixed at construction.
 */
package com.rennovel.voice.bi

import unnamed.PageEvent
import unnamed.v94

@v94(generateAdapter = true)
data class AudioVolumeApply(
    val applyAll: Boolean
): PageEvent()
