package com.rennovel.voice

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The JSON keys come from the @Json names. video_path and bgm_path may be absent or null.
 */
@JsonClass(generateAdapter = true)
internal class VoiceEditorRouteArguments(
    @Json(name = "project_folder")
    val projectAbsoluteFolder: String,
    @Json(name = "project_id")
    val projectId: Int,
    @Json(name = "source")
    val source: String,
    @Json(name = "video_path")
    val videoPath: String?,
    @Json(name = "bgm_path")
    val bgmAbsolutePath: String?,
)
