/*
 * Holds one codec's name plus its width, height, bitrate and frame-rate ranges as optional
 * strings.
 */
package com.rennovel.export.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CodecCapability(
    val codeName:String?=null,
    val widthRange:String?=null,
    val heightRange:String?=null,
    val bitrateRange:String?=null,
    val frameRateRange:String?=null,
)
