package com.rennovel.export.bean

import unnamed.v94

/**
 * Every range is an optional string, and an absent key stays null.
 */
@v94(generateAdapter = true)
data class CodecCapability(
    val codeName:String?=null,
    val widthRange:String?=null,
    val heightRange:String?=null,
    val bitrateRange:String?=null,
    val frameRateRange:String?=null,
)
