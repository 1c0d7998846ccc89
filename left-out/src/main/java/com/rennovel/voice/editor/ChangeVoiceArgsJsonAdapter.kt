package com.rennovel.voice.editor

import com.rennovel.voice.model.serialization.RawAudioClip
import unnamed.InteropUtils
import unnamed.JsonAdapter
import unnamed.JsonErrors
import unnamed.JsonParser
import unnamed.JsonReader
import unnamed.JsonWriter

public class ChangeVoiceArgsJsonAdapter(
    moshi: JsonParser,
) : JsonAdapter<ChangeVoiceArgs>() {
    /**
     * The position of each name is the index selectName returns for it, 0 to 2, and fromJson
     * matches on it.
     */
    public val options: JsonReader.Options =
        JsonReader.Options.of(
            "sentenceId",
            "audioClip",
            "speaker",
        )

    public val stringAdapter: JsonAdapter<String> =
        InteropUtils.adapter(moshi, String::class.java, "sentenceId", "adapter(...)")

    public val rawAudioClipAdapter: JsonAdapter<RawAudioClip> =
        InteropUtils.adapter(moshi, RawAudioClip::class.java, "rawAudioClip", "adapter(...)")

    public val speakerMetadataAdapter: JsonAdapter<SpeakerMetadata> =
        InteropUtils.adapter(moshi, SpeakerMetadata::class.java, "speaker", "adapter(...)")

    /**
     * All three keys are required. An absent key throws missingProperty, an explicit null throws
     * unexpectedNull, and unknown keys are skipped.
     */
    public override fun fromJson(reader: JsonReader): ChangeVoiceArgs {
        @Suppress("NAME_SHADOWING") var reader: JsonReader = reader
        reader.beginObject()
        var sentenceId: String? = null
        var rawAudioClip: RawAudioClip? = null
        var speaker: SpeakerMetadata? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    sentenceId = this.stringAdapter.fromJson(reader)
                    if (sentenceId == null) {
                        throw JsonErrors.unexpectedNull("sentenceId", "sentenceId", reader)
                    }
                }
                1 -> {
                    rawAudioClip = this.rawAudioClipAdapter.fromJson(reader)
                    if (rawAudioClip == null) {
                        // Errors report both names, the property rawAudioClip and the JSON key
                        // audioClip, because they differ.
                        throw JsonErrors.unexpectedNull("rawAudioClip", "audioClip", reader)
                    }
                }
                2 -> {
                    speaker = this.speakerMetadataAdapter.fromJson(reader)
                    if (speaker == null) {
                        throw JsonErrors.unexpectedNull("speaker", "speaker", reader)
                    }
                }
            }
        }
        reader.endObject()
        if (sentenceId == null) {
            throw JsonErrors.missingProperty("sentenceId", "sentenceId", reader)
        }
        if (rawAudioClip == null) {
            throw JsonErrors.missingProperty("rawAudioClip", "audioClip", reader)
        }
        if (speaker == null) {
            throw JsonErrors.missingProperty("speaker", "speaker", reader)
        }
        return ChangeVoiceArgs(
            sentenceId,
            rawAudioClip,
            speaker,
        )
    }

    /**
     * A null value throws instead of writing JSON null. Wrap the adapter with nullSafe() to allow
     * it.
     */
    public override fun toJson(writer: JsonWriter, value: ChangeVoiceArgs?): Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sentenceId")
        this.stringAdapter.toJson(writer, value.sentenceId)
        writer.name("audioClip")
        this.rawAudioClipAdapter.toJson(writer, value.rawAudioClip)
        writer.name("speaker")
        this.speakerMetadataAdapter.toJson(writer, value.speaker)
        writer.endObject()
    }

    /**
     * 37 is the exact length: 21 for "GeneratedJsonAdapter(", 15 for "ChangeVoiceArgs", and 1 for
     * ")".
     */
    public override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(")
        append("ChangeVoiceArgs")
        append(')')
    }
}
