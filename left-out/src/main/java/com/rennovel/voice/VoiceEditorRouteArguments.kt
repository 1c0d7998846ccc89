package com.rennovel.voice

import unnamed.q94
import unnamed.v94

/**
 * The JSON keys come from the q94 names. video_path and bgm_path may be absent or null.
 */
@v94(generateAdapter = true)
internal class VoiceEditorRouteArguments(
    @q94(name = "project_folder")
    val projectAbsoluteFolder: String,
    @q94(name = "project_id")
    val projectId: Int,
    @q94(name = "source")
    val source: String,
    @q94(name = "video_path")
    val videoPath: String?,
    @q94(name = "bgm_path")
    val bgmAbsolutePath: String?,
)
