/*
 * Reads and writes ServerConfiguration as a JSON object with five named fields. It uses a shared
 * String adapter for the four non-null URLs and a nullable one for ossBucketName. fromJson matches
 * keys through the precomputed options, skips unknown keys, and records in mask0 which defaulted
 * fields were present. When both defaulted fields were read, it calls the primary constructor;
 * otherwise it goes through Kotlin's synthetic defaults constructor, which is looked up by
 * reflection and cached. toJson writes all five fields in a fixed order, including a null
 * ossBucketName.
 */
package com.rennovel.foundation.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ServerConfigurationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ServerConfiguration>() {
    /**
     * selectName returns the index into this list, so the when branches in fromJson depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("apiServerUrl", "biServerUrl",
            "webPortalUrl", "academyServerUrl", "ossBucketName")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "apiServerUrl")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "ossBucketName")

    /**
     * Volatile so a constructor looked up on one thread is seen by others; two threads racing here
     * only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ServerConfiguration>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ServerConfiguration").append(')')
    }

    override fun fromJson(reader: JsonReader): ServerConfiguration {
        reader.beginObject()
        // Bits stay set for defaulted properties that were not read.
        var mask0 = -1
        var apiServerUrl: String? = null
        var biServerUrl: String? = null
        var webPortalUrl: String? = null
        var academyServerUrl: String? = null
        var ossBucketName: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a non-null property fails here, while a key that never appears
                // is reported later through missingProperty.
                0 -> apiServerUrl = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("apiServerUrl", "apiServerUrl", reader)
                1 -> biServerUrl = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("biServerUrl", "biServerUrl", reader)
                2 -> {
                    webPortalUrl = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("webPortalUrl", "webPortalUrl", reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    academyServerUrl = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("academyServerUrl", "academyServerUrl", reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> ossBucketName = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are discarded together with their values, so extra fields in
                    // the JSON are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -13 is -1 with bits 2 and 3 cleared (binary ...11110011), which means both defaulted
        // URLs were read. For example, JSON with only apiServerUrl and biServerUrl leaves mask0 at
        // -1 and takes the else branch.
        if (mask0 == -13) {
            return ServerConfiguration(
                apiServerUrl = apiServerUrl ?: throw Util.missingProperty("apiServerUrl",
                        "apiServerUrl", reader),
                biServerUrl = biServerUrl ?: throw Util.missingProperty("biServerUrl", "biServerUrl",
                        reader),
                webPortalUrl = webPortalUrl as String,
                academyServerUrl = academyServerUrl as String,
                ossBucketName = ossBucketName,
            )
        } else {
            // Some defaulted properties are missing: use the synthetic defaults constructor.
            val localConstructor: Constructor<ServerConfiguration> = this.constructorRef
                    ?: ServerConfiguration::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, String::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            return localConstructor.newInstance(
                apiServerUrl ?: throw Util.missingProperty("apiServerUrl", "apiServerUrl", reader),
                biServerUrl ?: throw Util.missingProperty("biServerUrl", "biServerUrl", reader),
                webPortalUrl,
                academyServerUrl,
                ossBucketName,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ServerConfiguration?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("apiServerUrl")
        stringAdapter.toJson(writer, value_.apiServerUrl)
        writer.name("biServerUrl")
        stringAdapter.toJson(writer, value_.biServerUrl)
        writer.name("webPortalUrl")
        stringAdapter.toJson(writer, value_.webPortalUrl)
        writer.name("academyServerUrl")
        stringAdapter.toJson(writer, value_.academyServerUrl)
        writer.name("ossBucketName")
        nullableStringAdapter.toJson(writer, value_.ossBucketName)
        writer.endObject()
    }
}
