/*
 * Converts between RawTrackConfig.TrackConfig and a JSON object with is_muted and volume, which is
 * the inner object of each track entry in RawTrackConfig. Both keys must be present and non-null.
 * Unknown keys are skipped, and toJson writes is_muted before volume.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class RawTrackConfig_TrackConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RawTrackConfig.TrackConfig>() {
    /**
     * Capacity 48: 21 for GeneratedJsonAdapter( plus 26 for RawTrackConfig.TrackConfig plus 1 for
     * the parenthesis.
     */
    override fun toString(): String = buildString(capacity = 48) {
        append("GeneratedJsonAdapter(")
        append("RawTrackConfig.TrackConfig")
        append(')')
    }
    
    private val options = JsonReader.Options.of("is_muted", "volume")
    
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "muted")
    
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "volume")
    
    override fun fromJson(reader: JsonReader): RawTrackConfig.TrackConfig {
        reader.beginObject()
        
        // Nullable locals let an absent key be told apart from false or 0.0, which a primitive
        // default could not do.
        var muted: Boolean? = null
        var volume: Double? = null
        
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                
                0 -> muted = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("muted", "is_muted", reader)
                
                // Any JSON number is accepted as the volume; no range is checked here.
                1 -> volume = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("volume", "volume", reader)
            }
        }
        
        reader.endObject()
        
        // For an object such as {"volume": 0.5}, the loop sets only volume, so muted stays null
        // and missingProperty throws for is_muted.
        return RawTrackConfig.TrackConfig(
            muted = muted
                ?: throw Util.missingProperty("muted", "is_muted", reader),
            volume = volume
                ?: throw Util.missingProperty("volume", "volume", reader)
        )
    }
    
    override fun toJson(writer: JsonWriter, value_: RawTrackConfig.TrackConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_muted")
        booleanAdapter.toJson(writer, value_.muted)
        writer.name("volume")
        doubleAdapter.toJson(writer, value_.volume)
        writer.endObject()
    }
}
