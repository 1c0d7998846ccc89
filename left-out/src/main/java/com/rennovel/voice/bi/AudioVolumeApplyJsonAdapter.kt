/*
 * Converts AudioVolumeApply to and from a flat JSON object of fifteen snake_case keys, using
 * per-type adapters obtained once from the JsonParser at construction. fromJson first collects
 * every recognised value into locals. It then builds the object from is_apply_all alone and copies
 * the other values onto its mutable properties, so absent keys keep whatever values the
 * constructor gave them. Set flags tell an absent nullable key apart from one sent as an explicit
 * null. toJson writes all fifteen keys in the same order as the options list.
 */
package com.rennovel.voice.bi

import com.rennovel.foundation.network.response.UserType
import unnamed.InteropUtils
import unnamed.JsonAdapter
import unnamed.JsonErrors
import unnamed.JsonParser
import unnamed.JsonReader
import unnamed.JsonTypes
import unnamed.JsonWriter
import unnamed.TypedAdapterUtils

/**
 * AudioVolumeApply 의 JSON 어댑터
 */
class AudioVolumeApplyJsonAdapter(
    moshi: JsonParser,
) : JsonAdapter<AudioVolumeApply>() {
    /**
     * selectName returns a matched key's position in this list, so the order must stay in step
     * with the numbered branches in fromJson; any other key yields -1.
     */
    public val options: JsonReader.Options =
        JsonReader.Options.of(
            "is_apply_all",
            "channel",
            "country_name",
            "current_page",
            "device_id",
            "doc_version",
            "group_name",
            "id",
            "platform",
            "timestamp",
            "type",
            "uid",
            "user_tags",
            "user_type",
            "version",
        )

    /**
     * Primitive boolean adapter for is_apply_all; a null result from it is still checked in
     * fromJson and rejected.
     */
    public val booleanAdapter: JsonAdapter<Boolean> =
        InteropUtils.adapter(moshi, Boolean::class.javaPrimitiveType, "applyAll", "adapter(...)")

    public val nullableStringAdapter: JsonAdapter<String?> =
        InteropUtils.adapter(moshi, String::class.java, "channel", "adapter(...)")

    /**
     * Uses the boxed Int type so doc_version may be null.
     */
    public val integerAdapter: JsonAdapter<Int?> =
        InteropUtils.adapter(moshi, Int::class.javaObjectType, "docVersion", "adapter(...)")

    /**
     * Shared by the five required strings id, platform, timestamp, type and version; a null read
     * through it is rejected in fromJson.
     */
    public val stringAdapter: JsonAdapter<String> =
        InteropUtils.adapter(moshi, String::class.java, "id", "adapter(...)")

    /**
     * Built from a parameterised Set<String> type, since a plain class cannot carry the element
     * type.
     */
    public val setOfStringAdapter: JsonAdapter<Set<String>?> =
        TypedAdapterUtils.adapter(
            moshi,
            JsonTypes.newParameterizedType(Set::class.java, String::class.java),
            "userTags",
            "adapter(...)",
        )

    public val userTypeAdapter: JsonAdapter<UserType> =
        InteropUtils.adapter(moshi, UserType::class.java, "userType", "adapter(...)")

    public override fun fromJson(reader: JsonReader): AudioVolumeApply {
        @Suppress("NAME_SHADOWING") var reader: JsonReader = reader
        reader.beginObject()
        var applyAll: Boolean? = null
        var channel: String? = null
        // Each nullable field has a set flag that turns true once its key is seen, even when the
        // value is null; flags start false and are tested with == true.
        var channelSet: Boolean? = false
        var countryName: String? = null
        var countryNameSet: Boolean? = false
        var currentPage: String? = null
        var currentPageSet: Boolean? = false
        var deviceId: String? = null
        var deviceIdSet: Boolean? = false
        var docVersion: Int? = null
        var docVersionSet: Boolean? = false
        var groupName: String? = null
        var groupNameSet: Boolean? = false
        var id: String? = null
        var platform: String? = null
        var timestamp: String? = null
        var type: String? = null
        var uid: String? = null
        var uidSet: Boolean? = false
        var userTags: Set<String>? = null
        var userTagsSet: Boolean? = false
        var userType: UserType? = null
        var userTypeSet: Boolean? = false
        var version: String? = null
        // Keys may arrive in any order; a repeated key overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped name and value together, so the reader lands on the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    applyAll = this.booleanAdapter.fromJson(reader)
                    if (applyAll == null) {
                        // An explicit null for is_apply_all fails here at once; an absent key is
                        // caught after the loop instead.
                        throw JsonErrors.unexpectedNull("applyAll", "is_apply_all", reader)
                    }
                }
                1 -> {
                    channel = this.nullableStringAdapter.fromJson(reader)
                    channelSet = true
                }
                2 -> {
                    countryName = this.nullableStringAdapter.fromJson(reader)
                    countryNameSet = true
                }
                3 -> {
                    currentPage = this.nullableStringAdapter.fromJson(reader)
                    currentPageSet = true
                }
                4 -> {
                    deviceId = this.nullableStringAdapter.fromJson(reader)
                    deviceIdSet = true
                }
                5 -> {
                    docVersion = this.integerAdapter.fromJson(reader)
                    docVersionSet = true
                }
                6 -> {
                    groupName = this.nullableStringAdapter.fromJson(reader)
                    groupNameSet = true
                }
                7 -> {
                    id = this.stringAdapter.fromJson(reader)
                    // Required strings reject an explicit null here, but an absent key is allowed
                    // and leaves the object's own value in place further down.
                    if (id == null) {
                        throw JsonErrors.unexpectedNull("id", "id", reader)
                    }
                }
                8 -> {
                    platform = this.stringAdapter.fromJson(reader)
                    if (platform == null) {
                        throw JsonErrors.unexpectedNull("platform", "platform", reader)
                    }
                }
                9 -> {
                    timestamp = this.stringAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw JsonErrors.unexpectedNull("timestamp", "timestamp", reader)
                    }
                }
                10 -> {
                    type = this.stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw JsonErrors.unexpectedNull("type", "type", reader)
                    }
                }
                11 -> {
                    uid = this.nullableStringAdapter.fromJson(reader)
                    uidSet = true
                }
                12 -> {
                    userTags = this.setOfStringAdapter.fromJson(reader)
                    userTagsSet = true
                }
                13 -> {
                    userType = this.userTypeAdapter.fromJson(reader)
                    userTypeSet = true
                }
                14 -> {
                    version = this.stringAdapter.fromJson(reader)
                    if (version == null) {
                        throw JsonErrors.unexpectedNull("version", "version", reader)
                    }
                }
            }
        }
        reader.endObject()
        // is_apply_all is the only key whose absence fails the parse, because the constructor
        // needs it.
        if (applyAll == null) {
            throw JsonErrors.missingProperty("applyAll", "is_apply_all", reader)
        }
        val result =
            AudioVolumeApply(
                applyAll,
            )
        // JSON 에 있던 속성만 덮어써서 없는 속성은 기본값을 유지한다
        if (channelSet == true) {
            // For {"is_apply_all":true,"channel":null}, channelSet is true, so channel becomes
            // null and replaces any default, while the absent country_name leaves countryName
            // untouched.
            result.channel = channel
        }
        if (countryNameSet == true) {
            result.countryName = countryName
        }
        if (currentPageSet == true) {
            result.currentPage = currentPage
        }
        if (deviceIdSet == true) {
            result.deviceId = deviceId
        }
        if (docVersionSet == true) {
            result.docVersion = docVersion
        }
        if (groupNameSet == true) {
            result.groupName = groupName
        }
        // id is null here only when the key was absent, since an explicit null already threw, so
        // the elvis keeps the existing value: with no id key, result.id stays as constructed.
        result.id = id ?: result.id
        result.platform = platform ?: result.platform
        result.timestamp = timestamp ?: result.timestamp
        result.type = type ?: result.type
        if (uidSet == true) {
            result.uid = uid
        }
        if (userTagsSet == true) {
            result.userTags = userTags
        }
        if (userTypeSet == true) {
            result.userType = userType
        }
        result.version = version ?: result.version
        return result
    }

    public override fun toJson(writer: JsonWriter, value: AudioVolumeApply?): Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All fifteen keys are written in options order, nullable ones included; parsing accepts
        // them in any order.
        writer.beginObject()
        writer.name("is_apply_all")
        this.booleanAdapter.toJson(writer, value.applyAll)
        writer.name("channel")
        this.nullableStringAdapter.toJson(writer, value.channel)
        writer.name("country_name")
        this.nullableStringAdapter.toJson(writer, value.countryName)
        writer.name("current_page")
        this.nullableStringAdapter.toJson(writer, value.currentPage)
        writer.name("device_id")
        this.nullableStringAdapter.toJson(writer, value.deviceId)
        writer.name("doc_version")
        this.integerAdapter.toJson(writer, value.docVersion)
        writer.name("group_name")
        this.nullableStringAdapter.toJson(writer, value.groupName)
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("platform")
        this.stringAdapter.toJson(writer, value.platform)
        writer.name("timestamp")
        this.stringAdapter.toJson(writer, value.timestamp)
        writer.name("type")
        this.stringAdapter.toJson(writer, value.type)
        writer.name("uid")
        this.nullableStringAdapter.toJson(writer, value.uid)
        writer.name("user_tags")
        this.setOfStringAdapter.toJson(writer, value.userTags)
        writer.name("user_type")
        this.userTypeAdapter.toJson(writer, value.userType)
        writer.name("version")
        this.stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }

    /**
     * Capacity 38 matches the built text exactly: 21 characters of prefix, 16 for AudioVolumeApply
     * and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(")
        append("AudioVolumeApply")
        append(')')
    }
}
