package com.rennovel.export.bi

import com.squareup.moshi.JsonClass

/** The exported video as a BI event describes it: size, length, codecs and file size. */
@JsonClass(generateAdapter = false)
data class VideoMetadataForExportFail(
    val width: Int?,
    val height: Int?,
    val durationMs: Long?,
    val videoCodec: String?,
    val audioCodec: String?,
    val fileSize: Long,
)
