/*
 * Reads and writes AsrResult as a JSON object with the keys sentences and audio_clips. Each list
 * is handed to a Moshi adapter for List<RawSentence> or List<RawAudioClip>, and both adapters are
 * built once in the constructor. Parsing matches keys against a prebuilt options table and skips
 * unknown keys. It throws when either key is missing or holds null. Writing emits both keys in a
 * fixed order and rejects a null AsrResult.
 */
package com.rennovel.voice.editor.manager.record

import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSentence
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * ASR 结果适配器
 *
 * 自动管理 RawSentence 和 RawAudioClip 列表的解析。
 */
class AsrResultJsonAdapter(moshi: Moshi) : JsonAdapter<AsrResult>() {

    /**
     * Index order matters: selectName returns 0 for sentences and 1 for audio_clips, and the when
     * branches in fromJson rely on those numbers.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sentences", "audio_clips")
    private val sentencesAdapter: JsonAdapter<List<RawSentence>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                RawSentence::class.java
            ),
            emptySet(),
            "sentences"
        )
    private val audioClipsAdapter: JsonAdapter<List<RawAudioClip>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                RawAudioClip::class.java
            ),
            emptySet(),
            "audioClips"
        )

    override fun fromJson(reader: JsonReader): AsrResult {
        reader.beginObject()
        // Both locals start null so that, after the loop, a key that never appeared can be
        // detected and reported through missingProperty instead of producing an empty list.
        var sentences: List<RawSentence>? = null
        var audioClips: List<RawAudioClip>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    sentences = sentencesAdapter.fromJson(reader) ?: Util.unexpectedNull(
                        "sentences",
                        "sentences",
                        reader
                    ).let { throw it }
                }
                1 -> {
                    audioClips = audioClipsAdapter.fromJson(reader) ?: Util.unexpectedNull(
                        "audioClips",
                        "audio_clips",
                        reader
                    ).let { throw it }
                }
                -1 -> {
                    // An unmatched key is consumed together with its value, so the next hasNext
                    // call starts at the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return AsrResult(
            sentences = sentences ?: Util.missingProperty("sentences", "sentences", reader).let { throw it },
            audioClips = audioClips ?: Util.missingProperty("audioClips", "audio_clips", reader).let { throw it }
        )
    }

    /**
     * Both keys are always written, sentences first; a null AsrResult is refused unless the
     * adapter is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: AsrResult?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sentences")
        sentencesAdapter.toJson(writer, value.sentences)
        writer.name("audio_clips")
        audioClipsAdapter.toJson(writer, value.audioClips)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AsrResult)"
}
