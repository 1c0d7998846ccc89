/*
 * Converts ErrorInfo to and from JSON objects with keys such as error_details and user_type.
 * fromJson collects up to twenty values and builds ErrorInfo from level, tag, message, count and
 * errorDetails. A bitmask chooses between the plain constructor and the reflective
 * default-argument one. The other fifteen properties are assigned on the result afterwards. toJson
 * writes all twenty keys in one fixed order.
 */
package com.rennovel.foundation.bi

import com.rennovel.foundation.network.response.UserType
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ErrorInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ErrorInfo>() {
    /**
     * Each name's position is the index that selectName returns, and the when in fromJson depends
     * on it, so the order must not change.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "level",
            "tag",
            "message",
            "count",
            "error_details",
            "stack",
            "type",
            "uid",
            "user_type",
            "device_id",
            "group_name",
            "version",
            "timestamp",
            "platform",
            "country_name",
            "user_tags",
            "doc_version",
            "current_page",
            "channel",
            "id",
        )

    /**
     * One adapter per type is shared by every property of that type; the name argument is the
     * first property that uses it.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "level")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "tag")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "count")

    private val userTypeAdapter: JsonAdapter<UserType?> =
        moshi.adapter(UserType::class.java, emptySet(), "userType")

    /**
     * A parameterized Set<String> type is needed, since a raw Set class would not tell Moshi the
     * element type.
     */
    private val userTagsAdapter: JsonAdapter<Set<String>?> =
        moshi.adapter(
            Types.newParameterizedType(Set::class.java, String::class.java),
            emptySet(),
            "userTags",
        )

    @Volatile
    private var constructorRef: Constructor<ErrorInfo>? = null

    override fun fromJson(reader: JsonReader): ErrorInfo {
        // The null starting values let a missing required key be told apart. The Set flags let an
        // explicit JSON null on a nullable property override the default, while an absent key
        // leaves the default alone.
        var level: Int? = null
        var tag: String? = null
        var message: String? = null
        var count: Int? = null
        var errorDetails: String? = null
        var stack: String? = null
        var stackSet = false
        var type: String? = null
        var uid: String? = null
        var uidSet = false
        var userType: UserType? = null
        var userTypeSet = false
        var deviceId: String? = null
        var deviceIdSet = false
        var groupName: String? = null
        var groupNameSet = false
        var version: String? = null
        var timestamp: String? = null
        var platform: String? = null
        var countryName: String? = null
        var countryNameSet = false
        var userTags: Set<String>? = null
        var userTagsSet = false
        var docVersion: Int? = null
        var docVersionSet = false
        var currentPage: String? = null
        var currentPageSet = false
        var channel: String? = null
        var channelSet = false
        var id: String? = null
        // A cleared bit marks a constructor parameter that was read and must not take its default
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // level and tag are required: a null value throws here, and an absent key throws
                // missingProperty when the object is built.
                0 -> level = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level", reader)
                1 -> tag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag", "tag", reader)
                2 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    // Bit 2 is message's position among the constructor parameters, not its index
                    // in options.
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    count = nullableIntAdapter.fromJson(reader)
                    // This clears bit 4, not 3, because constructor parameter 3 is a Boolean that
                    // no JSON key supplies.
                    mask0 = mask0 and (1 shl 4).inv()
                }
                4 -> {
                    errorDetails = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                5 -> {
                    stack = nullableStringAdapter.fromJson(reader)
                    // The flag is set even when the value is null, so an explicit null replaces
                    // the default, while an absent key keeps it.
                    stackSet = true
                }
                // A null value here throws, but an absent key just keeps the value ErrorInfo
                // started with, as the later assignment shows.
                6 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                7 -> {
                    uid = nullableStringAdapter.fromJson(reader)
                    uidSet = true
                }
                8 -> {
                    userType = userTypeAdapter.fromJson(reader)
                    userTypeSet = true
                }
                9 -> {
                    deviceId = nullableStringAdapter.fromJson(reader)
                    deviceIdSet = true
                }
                10 -> {
                    groupName = nullableStringAdapter.fromJson(reader)
                    groupNameSet = true
                }
                11 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
                12 -> timestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                13 -> platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform", reader)
                14 -> {
                    countryName = nullableStringAdapter.fromJson(reader)
                    countryNameSet = true
                }
                15 -> {
                    userTags = userTagsAdapter.fromJson(reader)
                    userTagsSet = true
                }
                16 -> {
                    docVersion = nullableIntAdapter.fromJson(reader)
                    docVersionSet = true
                }
                17 -> {
                    currentPage = nullableStringAdapter.fromJson(reader)
                    currentPageSet = true
                }
                18 -> {
                    channel = nullableStringAdapter.fromJson(reader)
                    channelSet = true
                }
                19 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                -1 -> {
                    // Unknown keys are skipped with their values, so extra fields in the input are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val result: ErrorInfo
        // -53 is -1 with bits 2, 4 and 5 cleared, meaning message, count and error_details were
        // all present. If only count is missing, the mask is -37, and the reflective path gives
        // count its default. Bits 0, 1 and 3 are never cleared.
        if (mask0 == -53) {
            result = ErrorInfo(
                level = level ?: throw Util.missingProperty("level", "level", reader),
                tag = tag ?: throw Util.missingProperty("tag", "tag", reader),
                message = message,
                count = count,
                errorDetails = errorDetails,
            )
        } else {
            // The parameter list mirrors the synthetic constructor: the six declared parameters,
            // then the Int mask, then the marker type.
            val localConstructor: Constructor<ErrorInfo> = this.constructorRef
                ?: ErrorInfo::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaObjectType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // The false passed for the Boolean is a placeholder only, because its mask bit 3 stays
            // set and the constructor substitutes its own default.
            result = localConstructor.newInstance(
                level ?: throw Util.missingProperty("level", "level", reader),
                tag ?: throw Util.missingProperty("tag", "tag", reader),
                message,
                false,
                count,
                errorDetails,
                mask0,
                null,
            )
        }
        // Properties outside the constructor are assigned after it. The flagged ones are written
        // only when their key appeared, even if its value was null.
        if (stackSet) result.stack = stack
        // For non-null properties a missing key leaves the value the constructor set, because null
        // falls back to result's own value.
        result.type = type ?: result.type
        if (uidSet) result.uid = uid
        if (userTypeSet) result.userType = userType
        if (deviceIdSet) result.deviceId = deviceId
        if (groupNameSet) result.groupName = groupName
        result.version = version ?: result.version
        result.timestamp = timestamp ?: result.timestamp
        result.platform = platform ?: result.platform
        if (countryNameSet) result.countryName = countryName
        if (userTagsSet) result.userTags = userTags
        if (docVersionSet) result.docVersion = docVersion
        if (currentPageSet) result.currentPage = currentPage
        if (channelSet) result.channel = channel
        result.id = id ?: result.id
        return result
    }

    /**
     * Nullable properties go through nullable adapters, so whether a null key appears in the
     * output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ErrorInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("level")
        intAdapter.toJson(writer, value_.level)
        writer.name("tag")
        stringAdapter.toJson(writer, value_.tag)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("count")
        nullableIntAdapter.toJson(writer, value_.count)
        writer.name("error_details")
        nullableStringAdapter.toJson(writer, value_.errorDetails)
        writer.name("stack")
        nullableStringAdapter.toJson(writer, value_.stack)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("uid")
        nullableStringAdapter.toJson(writer, value_.uid)
        writer.name("user_type")
        userTypeAdapter.toJson(writer, value_.userType)
        writer.name("device_id")
        nullableStringAdapter.toJson(writer, value_.deviceId)
        writer.name("group_name")
        nullableStringAdapter.toJson(writer, value_.groupName)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value_.timestamp)
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.name("country_name")
        nullableStringAdapter.toJson(writer, value_.countryName)
        writer.name("user_tags")
        userTagsAdapter.toJson(writer, value_.userTags)
        writer.name("doc_version")
        nullableIntAdapter.toJson(writer, value_.docVersion)
        writer.name("current_page")
        nullableStringAdapter.toJson(writer, value_.currentPage)
        writer.name("channel")
        nullableStringAdapter.toJson(writer, value_.channel)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ErrorInfo)"
}
