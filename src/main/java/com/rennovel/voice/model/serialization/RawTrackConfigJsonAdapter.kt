/*
 * Converts between RawTrackConfig and a JSON object of four track entries, passing each entry's
 * inner object to one shared TrackConfig adapter. fromJson collects the entries in any order into
 * nullable locals and builds RawTrackConfig once the object ends. It throws JsonDataException when
 * an entry is missing or null. toJson writes the four entries in a fixed order, so a round trip
 * may reorder keys but keeps their values.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class RawTrackConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RawTrackConfig>() {
    /**
     * Capacity 36 is the exact length: 21 for GeneratedJsonAdapter( plus 14 for RawTrackConfig
     * plus 1 for the parenthesis.
     */
    override fun toString(): String = buildString(capacity = 36) {
        append("GeneratedJsonAdapter(")
        append("RawTrackConfig")
        append(')')
    }
    
    /**
     * selectName returns the index in this list, so speech_track is 0 and bgm_track is 3 in the
     * when below.
     */
    private val options = JsonReader.Options.of("speech_track", "tts_track", "record_track", "bgm_track")
    
    /**
     * One adapter instance serves all four properties because they share the TrackConfig type;
     * passing speechTrack as the name does not limit it to that property.
     */
    private val trackConfigAdapter: JsonAdapter<RawTrackConfig.TrackConfig> = moshi.adapter(RawTrackConfig.TrackConfig::class.java, emptySet(), "speechTrack")
    
    override fun fromJson(reader: JsonReader): RawTrackConfig {
        reader.beginObject()
        
        var speechTrack: RawTrackConfig.TrackConfig? = null
        var ttsTrack: RawTrackConfig.TrackConfig? = null
        var recordTrack: RawTrackConfig.TrackConfig? = null
        var bgmTrack: RawTrackConfig.TrackConfig? = null
        
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                
                // An exception from inside the nested object propagates out of this call before
                // speechTrack is assigned.
                0 -> speechTrack = trackConfigAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("speechTrack", "speech_track", reader)
                
                1 -> ttsTrack = trackConfigAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("ttsTrack", "tts_track", reader)
                
                2 -> recordTrack = trackConfigAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("recordTrack", "record_track", reader)
                
                3 -> bgmTrack = trackConfigAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("bgmTrack", "bgm_track", reader)
            }
        }
        
        reader.endObject()
        
        // Missing entries are reported in argument order, starting with speech_track.
        return RawTrackConfig(
            speechTrack = speechTrack
                ?: throw Util.missingProperty("speechTrack", "speech_track", reader),
            ttsTrack = ttsTrack
                ?: throw Util.missingProperty("ttsTrack", "tts_track", reader),
            recordTrack = recordTrack
                ?: throw Util.missingProperty("recordTrack", "record_track", reader),
            bgmTrack = bgmTrack
                ?: throw Util.missingProperty("bgmTrack", "bgm_track", reader)
        )
    }
    
    override fun toJson(writer: JsonWriter, value_: RawTrackConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("speech_track")
        trackConfigAdapter.toJson(writer, value_.speechTrack)
        writer.name("tts_track")
        trackConfigAdapter.toJson(writer, value_.ttsTrack)
        writer.name("record_track")
        trackConfigAdapter.toJson(writer, value_.recordTrack)
        writer.name("bgm_track")
        trackConfigAdapter.toJson(writer, value_.bgmTrack)
        writer.endObject()
    }
}
