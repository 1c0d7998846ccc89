package com.rennovel.voice.model.serialization

import unnamed.ComposeHelpers
import unnamed.InteropUtils
import unnamed.JsonAdapter
import unnamed.JsonEmptyAnnotations
import unnamed.JsonParser
import unnamed.JsonReader
import unnamed.JsonWriter
import unnamed.StringUtils

/**
 * Reads and writes RawSpeaker. The id, name and clip id list are required, while tts_voice_id may
 * be null or absent.
 */
class RawSpeakerJsonAdapter(moshi: JsonParser) : JsonAdapter<RawSpeaker>() {
    /**
     * The capacity is 21 + 10 + 1 characters, giving the exact 32.
     */
    override fun toString(): String = buildString(capacity = 32) {
        append("GeneratedJsonAdapter(")
        append("RawSpeaker")
        append(')')
    }
    
    /**
     * The index order here must match the when branches in fromJson.
     */
    private val options = JsonReader.Options.of("id", "name", "tts_voice_id", "original_audio_clip_ids")
    
    private val stringAdapter = StringUtils.adapter(
        moshi, String::class.java, "id", "adapter(...)"
    )
    
    private val nullableStringAdapter = StringUtils.adapter(
        moshi, String::class.java, "ttsVoiceId", "adapter(...)"
    )
    
    private val stringListAdapter = InteropUtils.fetchEmptySetResult(
        moshi,
        ComposeHelpers.parameterizedType(List::class.java, String::class.java),
        "originalAudioClipIds", "adapter(...)"
    )
    
    override fun fromJson(reader: JsonReader): RawSpeaker {
        reader.beginObject()
        
        var id: String? = null
        var name: String? = null
        var ttsVoiceId: String? = null
        var originalAudioClipIds: List<String>? = null
        
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw JsonEmptyAnnotations.unexpectedNull("id", "id", reader)
                
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw JsonEmptyAnnotations.unexpectedNull("name", "name", reader)
                
                // There is no null check here, so both an explicit null and a missing key leave
                // ttsVoiceId null.
                2 -> ttsVoiceId = nullableStringAdapter.fromJson(reader)
                // A null list fails, but an empty list is accepted.
                3 -> originalAudioClipIds = stringListAdapter.fromJson(reader)
                    ?: throw JsonEmptyAnnotations.unexpectedNull(
                        "originalAudioClipIds",
                        "original_audio_clip_ids",
                        reader
                    )
            }
        }
        
        reader.endObject()
        
        // Missing required keys are reported only after endObject, once the whole object has been
        // read.
        return RawSpeaker(
            id = id ?: throw JsonEmptyAnnotations.missingProperty("id", "id", reader),
            name = name ?: throw JsonEmptyAnnotations.missingProperty("name", "name", reader),
            ttsVoiceId = ttsVoiceId,
            originalAudioClipIds = originalAudioClipIds
                ?: throw JsonEmptyAnnotations.missingProperty(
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
        nullableStringAdapter.toJson(writer, value_.ttsVoiceId)
        writer.name("original_audio_clip_ids")
        stringListAdapter.toJson(writer, value_.originalAudioClipIds)
        writer.endObject()
    }
}
