/*
 * Reads and writes ServerConfigurations as a JSON object keyed by environment name, delegating
 * each value to a ServerConfiguration adapter obtained from Moshi. fromJson fills whichever of the
 * four keys appear and skips the others. It then fails with missingProperty if development,
 * staging or production never appeared. No property has a default, so unlike the
 * single-configuration adapter it always uses the primary constructor. toJson writes all four keys
 * and writes test as null when it is absent.
 */
package com.rennovel.foundation.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ServerConfigurationsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ServerConfigurations>() {
    /**
     * Index order here matches the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("development", "staging",
            "production", "test")

    private val serverConfigurationAdapter: JsonAdapter<ServerConfiguration> =
            moshi.adapter(ServerConfiguration::class.java, emptySet(), "development")

    /**
     * Used only for test, where a JSON null is accepted as it is; the three required keys throw
     * unexpectedNull on null.
     */
    private val nullableServerConfigurationAdapter: JsonAdapter<ServerConfiguration?> =
            moshi.adapter(ServerConfiguration::class.java, emptySet(), "test")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ServerConfigurations").append(')')
    }

    override fun fromJson(reader: JsonReader): ServerConfigurations {
        reader.beginObject()
        var development: ServerConfiguration? = null
        var staging: ServerConfiguration? = null
        var production: ServerConfiguration? = null
        var test: ServerConfiguration? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, so the last one read wins.
                0 -> development = serverConfigurationAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("development", "development", reader)
                1 -> staging = serverConfigurationAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("staging", "staging", reader)
                2 -> production = serverConfigurationAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("production", "production", reader)
                3 -> test = nullableServerConfigurationAdapter.fromJson(reader)
                -1 -> {
                    // Unknown environment names are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing test key stays null, so an object with only the three required keys still
        // builds.
        return ServerConfigurations(
            development = development ?: throw Util.missingProperty("development", "development",
                    reader),
            staging = staging ?: throw Util.missingProperty("staging", "staging", reader),
            production = production ?: throw Util.missingProperty("production", "production",
                    reader),
            test = test,
        )
    }

    override fun toJson(writer: JsonWriter, value_: ServerConfigurations?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("development")
        serverConfigurationAdapter.toJson(writer, value_.development)
        writer.name("staging")
        serverConfigurationAdapter.toJson(writer, value_.staging)
        writer.name("production")
        serverConfigurationAdapter.toJson(writer, value_.production)
        writer.name("test")
        nullableServerConfigurationAdapter.toJson(writer, value_.test)
        writer.endObject()
    }
}
