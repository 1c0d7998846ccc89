package com.rennovel.voice.editor.manager.record

import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSentence
import unnamed.AdapterLookup
import unnamed.ita
import unnamed.ja4
import unnamed.s94
import unnamed.ua4
import unnamed.zd5

/**
 * ASR 结果适配器
 *
 * 自动管理 RawSentence 和 RawAudioClip 列表的解析。
 */
class AsrResultJsonAdapter(moshi: zd5) : s94<AsrResult>() {

    /**
     * The position of each name here is the branch number in a(): 0 is sentences and 1 is
     * audio_clips. Reordering this list breaks that mapping.
     */
    private val options: ita = ita.h("sentences", "audio_clips")
    /**
     * Both list adapters are resolved once when the adapter is built, not on every read.
     */
    private val sentencesAdapter: s94<List<RawSentence>> =
        AdapterLookup.find(
            moshi,
            unnamed.nga.s(
                List::class.java,
                RawSentence::class.java
            ),
            "sentences",
            "adapter(...)"
        )
    private val audioClipsAdapter: s94<List<RawAudioClip>> =
        AdapterLookup.find(
            moshi,
            unnamed.nga.s(
                List::class.java,
                RawAudioClip::class.java
            ),
            "audioClips",
            "adapter(...)"
        )

    override fun a(reader: ja4): AsrResult {
        reader.b()
        var sentences: List<RawSentence>? = null
        var audioClips: List<RawAudioClip>? = null

        while (reader.g()) {
            when (reader.A(options)) {
                0 -> {
                    // An explicit null for a required list is rejected here, so a null value is
                    // never stored.
                    sentences = sentencesAdapter.a(reader) ?: unnamed.ar8.l(
                        "sentences",
                        "sentences",
                        reader
                    ).let { throw it }
                }
                1 -> {
                    audioClips = audioClipsAdapter.a(reader) ?: unnamed.ar8.l(
                        "audioClips",
                        "audio_clips",
                        reader
                    ).let { throw it }
                }
                -1 -> {
                    // Keys that are not in options land here and set no field, so extra input keys
                    // do not fail the read.
                    reader.E()
                    reader.H()
                }
            }
        }
        reader.d()

        // A key that never appeared leaves its variable null, which throws here. A repeated key
        // keeps its last value.
        return AsrResult(
            sentences = sentences ?: unnamed.ar8.f("sentences", "sentences", reader).let { throw it },
            audioClips = audioClips ?: unnamed.ar8.f("audioClips", "audio_clips", reader).let { throw it }
        )
    }

    /**
     * Null values are refused, as the message says. Keys are always written as sentences first,
     * then audio_clips.
     */
    override fun g(writer: ua4, value: AsrResult?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        writer.e("sentences")
        sentencesAdapter.g(writer, value.sentences)
        writer.e("audio_clips")
        audioClipsAdapter.g(writer, value.audioClips)
        writer.c()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AsrResult)".let { unnamed.StringUtils.checkedString(31, it, "toString(...)") }
}
