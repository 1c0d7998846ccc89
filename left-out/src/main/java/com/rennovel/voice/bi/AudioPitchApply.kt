/*
 * PageEvent subclass whose only own property is the required Boolean applyAll.
 */
package com.rennovel.voice.bi

import unnamed.PageEvent
import unnamed.v94

@v94(generateAdapter = true)
data class AudioPitchApply(
    val applyAll: Boolean
): PageEvent()
