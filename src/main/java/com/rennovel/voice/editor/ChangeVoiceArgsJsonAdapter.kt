/*
 * Converts ChangeVoiceArgs to and from a JSON object with keys sentenceId, audioClip and speaker.
 * It hands each value to an adapter looked up once from the Moshi instance at construction.
 * fromJson collects values in any key order, then requires all three before building the object.
 * toJson writes the three keys in a fixed order.
 */
package com.rennovel.voice.editor

import com.rennovel.voice.model.serialization.RawAudioClip
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

public class ChangeVoiceArgsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ChangeVoiceArgs>() {
    /**
     * Index order here drives the when branches in fromJson: 0 is sentenceId, 1 is audioClip and 2
     * is speaker; any other key gives -1.
     */
    public val options: JsonReader.Options =
        JsonReader.Options.of(
            "sentenceId",
            "audioClip",
            "speaker",
        )

    public val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "sentenceId")

    /**
     * The JSON key is audioClip while the property is rawAudioClip; error messages name both.
     */
    public val rawAudioClipAdapter: JsonAdapter<RawAudioClip> =
        moshi.adapter(RawAudioClip::class.java, emptySet(), "rawAudioClip")

    public val speakerMetadataAdapter: JsonAdapter<SpeakerMetadata> =
        moshi.adapter(SpeakerMetadata::class.java, emptySet(), "speaker")

    public override fun fromJson(reader: JsonReader): ChangeVoiceArgs {
        @Suppress("NAME_SHADOWING") var reader: JsonReader = reader
        reader.beginObject()
        var sentenceId: String? = null
        var rawAudioClip: RawAudioClip? = null
        var speaker: SpeakerMetadata? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped name and value together, so extra fields don't fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    sentenceId = this.stringAdapter.fromJson(reader)
                    if (sentenceId == null) {
                        throw Util.unexpectedNull("sentenceId", "sentenceId", reader)
                    }
                }
                1 -> {
                    rawAudioClip = this.rawAudioClipAdapter.fromJson(reader)
                    if (rawAudioClip == null) {
                        throw Util.unexpectedNull("rawAudioClip", "audioClip", reader)
                    }
                }
                2 -> {
                    speaker = this.speakerMetadataAdapter.fromJson(reader)
                    if (speaker == null) {
                        throw Util.unexpectedNull("speaker", "speaker", reader)
                    }
                }
            }
        }
        reader.endObject()
        // These checks run after endObject, so a missing key is reported only once the whole
        // object has been read; an explicit null fails earlier through unexpectedNull. A repeated
        // key keeps its last value.
        if (sentenceId == null) {
            throw Util.missingProperty("sentenceId", "sentenceId", reader)
        }
        if (rawAudioClip == null) {
            throw Util.missingProperty("rawAudioClip", "audioClip", reader)
        }
        if (speaker == null) {
            throw Util.missingProperty("speaker", "speaker", reader)
        }
        return ChangeVoiceArgs(
            sentenceId,
            rawAudioClip,
            speaker,
        )
    }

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
     * 37 is the exact length of the result: 21 for the prefix, 15 for ChangeVoiceArgs and 1 for
     * the parenthesis.
     */
    public override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(")
        append("ChangeVoiceArgs")
        append(')')
    }
}
