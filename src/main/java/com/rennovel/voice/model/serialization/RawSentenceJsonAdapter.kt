/*
 * Converts between RawSentence objects and JSON objects with six snake_case keys, reading them in
 * any order and writing them in a fixed order. fromJson walks the object once and stores each
 * matched key in a nullable local. It builds RawSentence only after the closing brace, so a JSON
 * null or an absent key for any of the six properties throws JsonDataException instead of yielding
 * a partial object. One string adapter and one list adapter, both taken from the Moshi passed in,
 * are reused on every call.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class RawSentenceJsonAdapter(moshi: Moshi) : JsonAdapter<RawSentence>() {
    /**
     * Capacity 33 is the exact length of the result: 21 characters for GeneratedJsonAdapter( plus
     * 11 for RawSentence plus 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(capacity = 33) {
        append("GeneratedJsonAdapter(")
        append("RawSentence")
        append(')')
    }
    
    /**
     * selectName returns a key's index in this list, so the when branches in fromJson must keep
     * the same order; id is 0 and original_audio_clip_id is 5.
     */
    private val options = JsonReader.Options.of("id", "text", "interval", "speaker", "audio_clip_id", "original_audio_clip_id")
    
    /**
     * The same instance serves all five String properties, not just id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    
    /**
     * Long::class.javaObjectType gives java.lang.Long, because a type argument of List must be a
     * boxed class rather than the primitive long.
     */
    private val intervalAdapter: JsonAdapter<List<Long>> = moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType), emptySet(), "interval")
    
    override fun fromJson(reader: JsonReader): RawSentence {
        reader.beginObject()
        
        var id: String? = null
        var text: String? = null
        var interval: List<Long>? = null
        var speakerId: String? = null
        var audioClipId: String? = null
        var originalAudioClipId: String? = null
        
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                
                1 -> text = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("text", "text", reader)
                
                2 -> interval = intervalAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("interval", "interval", reader)
                
                3 -> speakerId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("speakerId", "speaker", reader)
                
                4 -> audioClipId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("audioClipId", "audio_clip_id", reader)
                
                5 -> originalAudioClipId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("originalAudioClipId", "original_audio_clip_id", reader)
            }
        }
        
        reader.endObject()
        
        // The checks run in argument order, so an empty object reports id as the missing property
        // first.
        return RawSentence(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            text = text ?: throw Util.missingProperty("text", "text", reader),
            interval = interval ?: throw Util.missingProperty("interval", "interval", reader),
            speakerId = speakerId ?: throw Util.missingProperty("speakerId", "speaker", reader),
            audioClipId = audioClipId
                ?: throw Util.missingProperty("audioClipId", "audio_clip_id", reader),
            originalAudioClipId = originalAudioClipId
                ?: throw Util.missingProperty(
                    "originalAudioClipId",
                    "original_audio_clip_id",
                    reader
                )
        )
    }
    
    override fun toJson(writer: JsonWriter, value_: RawSentence?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in this order, while fromJson accepts them in any order.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("interval")
        intervalAdapter.toJson(writer, value_.interval)
        writer.name("speaker")
        stringAdapter.toJson(writer, value_.speakerId)
        writer.name("audio_clip_id")
        stringAdapter.toJson(writer, value_.audioClipId)
        writer.name("original_audio_clip_id")
        stringAdapter.toJson(writer, value_.originalAudioClipId)
        writer.endObject()
    }
}
