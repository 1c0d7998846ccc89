/*
 * Converts VoiceEditorRouteArguments to and from a five-key JSON object. Reading skips unknown
 * names, collects each known key into a nullable local, and builds the class only after the object
 * closes, so the three required keys can be checked for absence. Writing emits all five keys in
 * options order, using three adapters for the five properties.
 */
package com.rennovel.voice

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class VoiceEditorRouteArgumentsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VoiceEditorRouteArguments>() {
    private val options: JsonReader.Options = JsonReader.Options.of("project_folder", "project_id", "source", "video_path", "bgm_path")
    /**
     * Also used for source, so both required string keys reject null in the same way.
     */
    private val projectAbsoluteFolderAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "projectAbsoluteFolder")
    private val projectIdAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "projectId")
    /**
     * Shared by video_path and bgm_path; both are nullable, so a null value or an absent key
     * simply leaves the property null.
     */
    private val videoPathAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "videoPath")

    override fun fromJson(reader: JsonReader): VoiceEditorRouteArguments {
        reader.beginObject()
        var projectAbsoluteFolder: String? = null
        var projectId: Int? = null
        var source: String? = null
        var videoPath: String? = null
        var bgmAbsolutePath: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A present null fails at once through unexpectedNull, whereas a missing key is
                // only caught by missingProperty after the loop.
                0 -> projectAbsoluteFolder = projectAbsoluteFolderAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "projectAbsoluteFolder",
                    "project_folder",
                    reader,
                )
                1 -> projectId = projectIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("projectId", "project_id", reader)
                2 -> source = projectAbsoluteFolderAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source", "source", reader)
                3 -> videoPath = videoPathAdapter.fromJson(reader)
                4 -> bgmAbsolutePath = videoPathAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Example: input with project_folder and source but no project_id passes through the loop
        // and then throws missingProperty for projectId here.
        return VoiceEditorRouteArguments(
            projectAbsoluteFolder = projectAbsoluteFolder ?: throw Util.missingProperty("projectAbsoluteFolder", "project_folder", reader),
            projectId = projectId ?: throw Util.missingProperty("projectId", "project_id", reader),
            source = source ?: throw Util.missingProperty("source", "source", reader),
            videoPath = videoPath,
            bgmAbsolutePath = bgmAbsolutePath,
        )
    }

    override fun toJson(writer: JsonWriter, value: VoiceEditorRouteArguments?) {
        // Nullable values have to be handled by a nullSafe() wrapper, because this adapter refuses
        // them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("project_folder")
        projectAbsoluteFolderAdapter.toJson(writer, value.projectAbsoluteFolder)
        writer.name("project_id")
        projectIdAdapter.toJson(writer, value.projectId)
        writer.name("source")
        projectAbsoluteFolderAdapter.toJson(writer, value.source)
        writer.name("video_path")
        videoPathAdapter.toJson(writer, value.videoPath)
        writer.name("bgm_path")
        videoPathAdapter.toJson(writer, value.bgmAbsolutePath)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(VoiceEditorRouteArguments)"
    }
}
