package com.rennovel.foundation.bi

import com.rennovel.foundation.network.response.UserType
import java.lang.reflect.Constructor
import unnamed.AdapterLookup
import unnamed.Strings
import unnamed.ar8
import unnamed.ita
import unnamed.ja4
import unnamed.nga
import unnamed.s94
import unnamed.ua4
import unnamed.zd5

/**
 * Reads and writes ErrorInfo as JSON. Only level, tag, message, count and errorDetails go through
 * the constructor; every other property is assigned after construction.
 */
class ErrorInfoJsonAdapter(
    moshi: zd5,
) : s94<ErrorInfo>() {
    /**
     * The position of each name in this list is the index the when in a() matches on, so
     * reordering it means renumbering the branches.
     */
    private val options: ita =
        ita.h(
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

    private val intAdapter: s94<Int> =
        Strings.adapter(moshi, Int::class.javaPrimitiveType!!, "level", "adapter(...)")

    private val stringAdapter: s94<String> =
        Strings.adapter(moshi, String::class.java, "tag", "adapter(...)")

    private val nullableStringAdapter: s94<String?> =
        Strings.adapter(moshi, String::class.java, "message", "adapter(...)")

    private val nullableIntAdapter: s94<Int?> =
        Strings.adapter(moshi, Int::class.javaObjectType, "count", "adapter(...)")

    private val userTypeAdapter: s94<UserType?> =
        Strings.adapter(moshi, UserType::class.java, "userType", "adapter(...)")

    private val userTagsAdapter: s94<Set<String>?> =
        AdapterLookup.adapter(
            moshi,
            nga.s(Set::class.java, String::class.java),
            "userTags",
            "adapter(...)",
        )

    /**
     * Cached after the first lookup. Two threads racing here may each look it up once, and both
     * get the same constructor signature.
     */
    @Volatile
    private var constructorRef: Constructor<ErrorInfo>? = null

    override fun a(reader: ja4): ErrorInfo {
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

        reader.b()
        while (reader.g()) {
            when (reader.A(options)) {
                // A JSON null for a non-null field throws here. An absent key is caught later,
                // when the constructor argument is built.
                0 -> level = intAdapter.a(reader) ?: throw ar8.l("level", "level", reader)
                1 -> tag = stringAdapter.a(reader) ?: throw ar8.l("tag", "tag", reader)
                2 -> {
                    message = nullableStringAdapter.a(reader)
                    // Bit 2 belongs to message. Bit 3, the Boolean parameter, is never cleared, so
                    // it always takes its declared default.
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    count = nullableIntAdapter.a(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                4 -> {
                    errorDetails = nullableStringAdapter.a(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                5 -> {
                    stack = nullableStringAdapter.a(reader)
                    // The flag records presence, not the value. An explicit JSON null therefore
                    // still overwrites the class default after construction.
                    stackSet = true
                }
                6 -> type = stringAdapter.a(reader) ?: throw ar8.l("type", "type", reader)
                7 -> {
                    uid = nullableStringAdapter.a(reader)
                    uidSet = true
                }
                8 -> {
                    userType = userTypeAdapter.a(reader)
                    userTypeSet = true
                }
                9 -> {
                    deviceId = nullableStringAdapter.a(reader)
                    deviceIdSet = true
                }
                10 -> {
                    groupName = nullableStringAdapter.a(reader)
                    groupNameSet = true
                }
                11 -> version = stringAdapter.a(reader) ?: throw ar8.l("version", "version", reader)
                12 -> timestamp = stringAdapter.a(reader) ?: throw ar8.l("timestamp", "timestamp", reader)
                13 -> platform = stringAdapter.a(reader) ?: throw ar8.l("platform", "platform", reader)
                14 -> {
                    countryName = nullableStringAdapter.a(reader)
                    countryNameSet = true
                }
                15 -> {
                    userTags = userTagsAdapter.a(reader)
                    userTagsSet = true
                }
                16 -> {
                    docVersion = nullableIntAdapter.a(reader)
                    docVersionSet = true
                }
                17 -> {
                    currentPage = nullableStringAdapter.a(reader)
                    currentPageSet = true
                }
                18 -> {
                    channel = nullableStringAdapter.a(reader)
                    channelSet = true
                }
                19 -> id = stringAdapter.a(reader) ?: throw ar8.l("id", "id", reader)
                -1 -> {
                    reader.E()
                    reader.H()
                }
            }
        }
        reader.d()

        val result: ErrorInfo
        // -53 has exactly bits 2, 4 and 5 clear, meaning message, count and errorDetails were all
        // read and no default is needed. If only message was read the mask is -5, and the
        // reflective path runs.
        if (mask0 == -53) {
            result = ErrorInfo(
                level = level ?: throw ar8.f("level", "level", reader),
                tag = tag ?: throw ar8.f("tag", "tag", reader),
                message = message,
                count = count,
                errorDetails = errorDetails,
            )
        } else {
            // Kotlin's defaults constructor takes the six declared parameters, then the mask as an
            // Int, then a trailing marker argument passed as null.
            val localConstructor: Constructor<ErrorInfo> = this.constructorRef
                ?: ErrorInfo::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaObjectType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    ar8.c,
                ).also { this.constructorRef = it }
            // false is only a placeholder. Bit 3 stays set, so the declared default for that
            // parameter is used instead.
            result = localConstructor.newInstance(
                level ?: throw ar8.f("level", "level", reader),
                tag ?: throw ar8.f("tag", "tag", reader),
                message,
                false,
                count,
                errorDetails,
                mask0,
                null,
            )
        }
        if (stackSet) result.stack = stack
        // A non-null property keeps its constructed value when its key was absent. A present key
        // cannot carry null here, because the read would have thrown.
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

    override fun g(writer: ua4, value_: ErrorInfo?) {
        // Null is rejected rather than written. Callers that need null output must wrap the
        // adapter to be null-safe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        // Every property is written in options order, including null ones, so reading the output
        // back sets each presence flag.
        writer.e("level")
        intAdapter.g(writer, value_.level)
        writer.e("tag")
        stringAdapter.g(writer, value_.tag)
        writer.e("message")
        nullableStringAdapter.g(writer, value_.message)
        writer.e("count")
        nullableIntAdapter.g(writer, value_.count)
        writer.e("error_details")
        nullableStringAdapter.g(writer, value_.errorDetails)
        writer.e("stack")
        nullableStringAdapter.g(writer, value_.stack)
        writer.e("type")
        stringAdapter.g(writer, value_.type)
        writer.e("uid")
        nullableStringAdapter.g(writer, value_.uid)
        writer.e("user_type")
        userTypeAdapter.g(writer, value_.userType)
        writer.e("device_id")
        nullableStringAdapter.g(writer, value_.deviceId)
        writer.e("group_name")
        nullableStringAdapter.g(writer, value_.groupName)
        writer.e("version")
        stringAdapter.g(writer, value_.version)
        writer.e("timestamp")
        stringAdapter.g(writer, value_.timestamp)
        writer.e("platform")
        stringAdapter.g(writer, value_.platform)
        writer.e("country_name")
        nullableStringAdapter.g(writer, value_.countryName)
        writer.e("user_tags")
        userTagsAdapter.g(writer, value_.userTags)
        writer.e("doc_version")
        nullableIntAdapter.g(writer, value_.docVersion)
        writer.e("current_page")
        nullableStringAdapter.g(writer, value_.currentPage)
        writer.e("channel")
        nullableStringAdapter.g(writer, value_.channel)
        writer.e("id")
        stringAdapter.g(writer, value_.id)
        writer.c()
    }

    /**
     * 31 is the length of the label string.
     */
    override fun toString(): String = Strings.describe(31, "GeneratedJsonAdapter(ErrorInfo)", "toString(...)")
}
