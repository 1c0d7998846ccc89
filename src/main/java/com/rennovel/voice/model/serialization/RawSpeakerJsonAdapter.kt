/*
 * Converts between RawSpeaker objects and JSON with keys id, name, tts_voice_id and
 * original_audio_clip_ids. fromJson reads keys in any order into nullable locals and constructs
 * RawSpeaker after the object closes. id, name and the clip-id list must be present and non-null.
 * tts_voice_id may be absent or null and then stays null. toJson writes the four keys in a fixed
 * order.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class RawSpeakerJsonAdapter(moshi: Moshi) : JsonAdapter<RawSpeaker>() {
    /**
     * Capacity 32 matches the result length: 21 for GeneratedJsonAdapter( plus 10 for RawSpeaker
     * plus 1 for the parenthesis.
     */
    override fun toString(): String = buildString(capacity = 32) {
        append("GeneratedJsonAdapter(")
        append("RawSpeaker")
        append(')')
    }
    
    private val options = JsonReader.Options.of("id", "name", "tts_voice_id", "original_audio_clip_ids")
    
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    
    /**
     * Requests the same String class as stringAdapter but is typed nullable, so a JSON null passes
     * through as null instead of reaching an unexpectedNull check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "ttsVoiceId")
    
    private val stringListAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "originalAudioClipIds")
    
    override fun fromJson(reader: JsonReader): RawSpeaker {
        reader.beginObject()
        
        var id: String? = null
        var name: String? = null
        var ttsVoiceId: String? = null
        var originalAudioClipIds: List<String>? = null
        
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                
                // No null check here, so a later tts_voice_id key holding null overwrites an
                // earlier string.
                2 -> ttsVoiceId = nullableStringAdapter.fromJson(reader)
                3 -> originalAudioClipIds = stringListAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "originalAudioClipIds",
                        "original_audio_clip_ids",
                        reader
                    )
            }
        }
        
        reader.endObject()
        
        // An empty object fails on id first, since the checks run in argument order; ttsVoiceId
        // needs no check and is passed as read.
        return RawSpeaker(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            ttsVoiceId = ttsVoiceId,
            originalAudioClipIds = originalAudioClipIds
                ?: throw Util.missingProperty(
                    "originalAudioClipIds",
                    "original_audio_clip_ids",
                    reader
                )
        )
    }
    
    override fun toJson(writer: JsonWriter, value_: RawSpeaker?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("tts_voice_id")
        // A null ttsVoiceId is handed to the nullable adapter rather than rejected.
        nullableStringAdapter.toJson(writer, value_.ttsVoiceId)
        writer.name("original_audio_clip_ids")
        stringListAdapter.toJson(writer, value_.originalAudioClipIds)
        writer.endObject()
    }
}
