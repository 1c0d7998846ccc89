/*
 * Converts AudioExportSuccess to and from a JSON object with snake_case keys. Reading matches each
 * key against options by position and decodes the value with one of the typed adapters. It records
 * which keys appeared in two bit masks: _mask for the three defaulted constructor strings, and
 * _mask0 for the properties assigned after construction. When the object ends, the masks choose
 * between the plain constructor and the cached defaults constructor, then decide which of those
 * later properties to overwrite. Writing emits every property in the same key order and does not
 * consult the masks.
 */
package com.rennovel.export.bi

import com.rennovel.foundation.network.response.UserType
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

// Kotlin-generated Moshi adapter for AudioExportSuccess
class AudioExportSuccessJsonAdapter(moshi: Moshi) : JsonAdapter<AudioExportSuccess>() {

    /**
     * selectName returns a key's position in this list, so the branches in fromJson depend on this
     * order; inserting a key shifts every later branch.
     */
    val options: JsonReader.Options =
        JsonReader.Options.of(
            "file_size",
            "mime_type",
            "file_name",
            "project_source",
            "doc_version",
            "channel",
            "country_name",
            "current_page",
            "device_id",
            "group_name",
            "id",
            "platform",
            "timestamp",
            "type",
            "uid",
            "user_tags",
            "user_type",
            "version"
        )

    val fileSizeAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet<Annotation>(), "fileSize")
    /**
     * One String adapter serves all the non-null string properties; non-nullness comes from the
     * elvis throw after each read, not from the adapter.
     */
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet<Annotation>(), "mimeType")
    /**
     * javaObjectType asks for the boxed Integer adapter, so a JSON null can be read into the
     * nullable docVersion.
     */
    val docVersionAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet<Annotation>(), "docVersion")
    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(), "channel")
    val userTagsAdapter: JsonAdapter<Set<String>> = moshi.adapter(
        Types.newParameterizedType(Set::class.java, String::class.java),
        emptySet<Annotation>(),
        "userTags"
    )
    val userTypeAdapter: JsonAdapter<UserType?> = moshi.adapter(UserType::class.java, emptySet<Annotation>(), "userType")

    override fun toString(): String = "GeneratedJsonAdapter(AudioExportSuccess)"

    @Volatile
    var cachedConstructor: Constructor<AudioExportSuccess>? = null

    override fun fromJson(reader: JsonReader): AudioExportSuccess {
        reader.beginObject()

        // _mask starts with every bit set; bits 1, 2 and 3 are cleared when mime_type, file_name
        // and project_source are read, and bit 0 is never touched. _mask0 starts at zero and gains
        // one bit per later-assigned property read, so a key given as an explicit null still
        // counts as present.
        var _mask = -1
        var _mask0 = 0
        var fileSize: Long? = null
        var mimeType: String? = null
        var fileName: String? = null
        var projectSource: String? = null
        var timestamp: String? = null
        var type: String? = null
        var version: String? = null
        var id: String? = null
        var platform: String? = null
        var docVersion: Int? = null
        var channel: String? = null
        var countryName: String? = null
        var currentPage: String? = null
        var deviceId: String? = null
        var groupName: String? = null
        var uid: String? = null
        var userTags: Set<String>? = null
        var userType: UserType? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is consumed with its value so the reader stays aligned on the
                    // next name.
                    reader.skipName()
                    reader.skipValue()

                }

                0 -> {
                    // fileSize has no mask bit; an explicit null fails here, while a missing key
                    // is caught after the loop by missingProperty.
                    fileSize = fileSizeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("fileSize", "file_size", reader)
                }

                1 -> {
                    mimeType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "mimeType",
                            "mime_type",
                            reader
                        )
                    // Clearing bit 1 marks mimeType as supplied, so the constructor will not
                    // substitute its default.
                    _mask = _mask and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    fileName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("fileName", "file_name", reader)
                    _mask = _mask and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    projectSource = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "projectSource",
                            "project_source",
                            reader
                        )
                    _mask = _mask and 0xFFFFFFF7.toInt()
                }

                4 -> {
                    docVersion = docVersionAdapter.fromJson(reader)
                    // The bit is set even when the value read is null, so a JSON null replaces the
                    // class's initial value instead of being ignored.
                    _mask0 = _mask0 or 0x1
                }

                5 -> {
                    channel = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 or 0x2
                }

                6 -> {
                    countryName = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 or 0x4
                }

                7 -> {
                    currentPage = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 or 0x8
                }

                8 -> {
                    deviceId = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 or 0x10
                }

                9 -> {
                    groupName = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 or 0x20
                }

                10 -> {
                    // id, platform, timestamp, type and version get no mask bit; a null throws
                    // here, and a missing key is handled after construction by keeping the
                    // existing value.
                    id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                }

                11 -> {
                    platform = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("platform", "platform", reader)
                }

                12 -> {
                    timestamp = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "timestamp",
                            "timestamp",
                            reader
                        )
                }

                13 -> {
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                }

                14 -> {
                    uid = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 or 0x40
                }

                15 -> {
                    userTags = userTagsAdapter.fromJson(reader)
                    _mask0 = _mask0 or 0x80
                }

                16 -> {
                    userType = userTypeAdapter.fromJson(reader)
                    _mask0 = _mask0 or 0x100
                }

                17 -> {
                    version = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("version", "version", reader)
                }
            }
        }
        reader.endObject()

        val result: AudioExportSuccess
        // With all three defaulted strings present, _mask equals 0xFFFFFFF1 and the primary
        // constructor takes them directly. If only mime_type and file_name came, _mask is
        // 0xFFFFFFF9; bit 3 is still set, so the defaults path runs and projectSource gets its
        // default.
        if (_mask == 0xFFFFFFF1.toInt()) {
            result = AudioExportSuccess(
                fileSize = fileSize ?: throw Util.missingProperty(
                    "fileSize",
                    "file_size",
                    reader
                ),
                mimeType = mimeType as String,
                fileName = fileName as String,
                projectSource = projectSource as String
            )
        } else {
            // The lookup signature mirrors the four constructor parameters plus the int mask and
            // the marker parameter of Kotlin's defaults constructor; changing the constructor's
            // parameters means changing this list and the arguments below.
            val localConstructor = cachedConstructor ?: AudioExportSuccess::class.java.getDeclaredConstructor(
                Long::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { cachedConstructor = it }

            // Strings that were not read are passed as null, and the defaults constructor replaces
            // them according to their set bits in _mask; the trailing null fills the marker slot.
            result = localConstructor.newInstance(
                fileSize ?: throw Util.missingProperty(
                    "fileSize",
                    "file_size",
                    reader
                ),
                mimeType,
                fileName,
                projectSource,
                _mask,
                null
            )
        }

        // These properties are assigned after construction, and only when their _mask0 bit shows
        // the key appeared, so a missing key leaves the class's initial value in place.
        if ((_mask0 and 0x1) != 0) result.docVersion = docVersion
        if ((_mask0 and 0x2) != 0) result.channel = channel
        if ((_mask0 and 0x4) != 0) result.countryName = countryName
        if ((_mask0 and 0x8) != 0) result.currentPage = currentPage
        if ((_mask0 and 0x10) != 0) result.deviceId = deviceId
        if ((_mask0 and 0x20) != 0) result.groupName = groupName
        // A non-null property falls back to the value the constructed object already holds when
        // its key was missing.
        result.id = id ?: result.id
        result.platform = platform ?: result.platform
        result.timestamp = timestamp ?: result.timestamp
        result.type = type ?: result.type
        if ((_mask0 and 0x40) != 0) result.uid = uid
        if ((_mask0 and 0x80) != 0) result.userTags = userTags
        if ((_mask0 and 0x100) != 0) result.userType = userType
        result.version = version ?: result.version

        return result
    }

    override fun toJson(writer: JsonWriter, value: AudioExportSuccess?) {
        // A null object is rejected outright; this adapter never writes a JSON null in place of
        // the whole object.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        // Every property is written under its snake_case key, in the same order as options,
        // whether or not it still holds its default.
        writer.beginObject()
        writer.name("file_size")
        fileSizeAdapter.toJson(writer, value.fileSize)
        writer.name("mime_type")
        stringAdapter.toJson(writer, value.mimeType)
        writer.name("file_name")
        stringAdapter.toJson(writer, value.fileName)
        writer.name("project_source")
        stringAdapter.toJson(writer, value.projectSource)
        writer.name("doc_version")
        docVersionAdapter.toJson(writer, value.docVersion)
        writer.name("channel")
        nullableStringAdapter.toJson(writer, value.channel)
        writer.name("country_name")
        nullableStringAdapter.toJson(writer, value.countryName)
        writer.name("current_page")
        nullableStringAdapter.toJson(writer, value.currentPage)
        writer.name("device_id")
        nullableStringAdapter.toJson(writer, value.deviceId)
        writer.name("group_name")
        nullableStringAdapter.toJson(writer, value.groupName)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value.timestamp)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("uid")
        nullableStringAdapter.toJson(writer, value.uid)
        writer.name("user_tags")
        userTagsAdapter.toJson(writer, value.userTags)
        writer.name("user_type")
        userTypeAdapter.toJson(writer, value.userType)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }
}
