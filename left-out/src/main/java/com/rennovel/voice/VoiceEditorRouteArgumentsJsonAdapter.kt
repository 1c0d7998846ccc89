package com.rennovel.voice

import unnamed.GeneratedCodeSupport
import unnamed.ar8
import unnamed.ita
import unnamed.ja4
import unnamed.s94
import unnamed.ua4
import unnamed.zd5

/**
 * Reads and writes VoiceEditorRouteArguments using the snake_case keys declared on its properties.
 */
internal class VoiceEditorRouteArgumentsJsonAdapter(
    moshi: zd5,
) : s94<VoiceEditorRouteArguments>() {
    /**
     * The branch numbers in a() are positions in this list. Adding or reordering a key means
     * renumbering those branches too.
     */
    private val options: ita = ita.h("project_folder", "project_id", "source", "video_path", "bgm_path")
    private val projectAbsoluteFolderAdapter: s94<String> = GeneratedCodeSupport.adapterOf(moshi, String::class.java, "projectAbsoluteFolder", "adapter(...)")
    private val projectIdAdapter: s94<Int> = GeneratedCodeSupport.adapterOf(moshi, Int::class.java, "projectId", "adapter(...)")
    /**
     * Also serves bgm_path, since both paths are nullable strings.
     */
    private val videoPathAdapter: s94<String?> = GeneratedCodeSupport.adapterOf(moshi, String::class.java, "videoPath", "adapter(...)")

    override fun a(reader: ja4): VoiceEditorRouteArguments {
        reader.b()
        var projectAbsoluteFolder: String? = null
        var projectId: Int? = null
        var source: String? = null
        var videoPath: String? = null
        var bgmAbsolutePath: String? = null
        while (reader.g()) {
            when (reader.A(options)) {
                -1 -> {
                    reader.E()
                    reader.H()
                }
                // An explicit null for a required key fails at once. A key that is missing
                // entirely is caught only when the object is built below.
                0 -> projectAbsoluteFolder = projectAbsoluteFolderAdapter.a(reader) ?: throw ar8.l(
                    "projectAbsoluteFolder",
                    "project_folder",
                    reader,
                )
                1 -> projectId = projectIdAdapter.a(reader) ?: throw ar8.l("projectId", "project_id", reader)
                2 -> source = projectAbsoluteFolderAdapter.a(reader) ?: throw ar8.l("source", "source", reader)
                // A null value and an absent key both leave the path null.
                3 -> videoPath = videoPathAdapter.a(reader)
                4 -> bgmAbsolutePath = videoPathAdapter.a(reader)
            }
        }
        reader.d()
        // Fails for required keys that never appeared. When a key repeats, the last value read is
        // kept.
        return VoiceEditorRouteArguments(
            projectAbsoluteFolder = projectAbsoluteFolder ?: throw ar8.f("projectAbsoluteFolder", "project_folder", reader),
            projectId = projectId ?: throw ar8.f("projectId", "project_id", reader),
            source = source ?: throw ar8.f("source", "source", reader),
            videoPath = videoPath,
            bgmAbsolutePath = bgmAbsolutePath,
        )
    }

    /**
     * Every key is passed to the writer, even when a path is null.
     */
    override fun g(writer: ua4, value: VoiceEditorRouteArguments?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        writer.e("project_folder")
        projectAbsoluteFolderAdapter.g(writer, value.projectAbsoluteFolder)
        writer.e("project_id")
        projectIdAdapter.g(writer, value.projectId)
        writer.e("source")
        projectAbsoluteFolderAdapter.g(writer, value.source)
        writer.e("video_path")
        videoPathAdapter.g(writer, value.videoPath)
        writer.e("bgm_path")
        videoPathAdapter.g(writer, value.bgmAbsolutePath)
        writer.c()
    }

    override fun toString(): String {
        return GeneratedCodeSupport.stringOf(47, "GeneratedJsonAdapter(VoiceEditorRouteArguments)", "toString(...)")
    }
}
