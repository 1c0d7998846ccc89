/*
 * Converts AudioSpeedApply to and from a flat JSON object that pairs its is_apply_all flag with
 * fourteen keys for properties inherited from PageEvent. Six adapters, created when the adapter is
 * constructed, handle all fifteen keys. Reading fills locals, constructs the event from applyAll,
 * and then assigns only the inherited properties the input actually carried. Writing mirrors the
 * options order and includes every key.
 */
package com.rennovel.voice.bi

import com.rennovel.foundation.network.response.UserType
import unnamed.GeneratedCodeSupport
import unnamed.TypeAdapterSupport
import unnamed.ar8
import unnamed.ita
import unnamed.ja4
import unnamed.nga
import unnamed.s94
import unnamed.ua4
import unnamed.zd5

class AudioSpeedApplyJsonAdapter(moshi: zd5) : s94<AudioSpeedApply>() {
    /**
     * The when branches in a depend on this order: is_apply_all is 0, id is 7 and version is 14,
     * so changing the list means renumbering the branches as well.
     */
    private val options: ita = ita.h("is_apply_all", "channel", "country_name", "current_page", "device_id", "doc_version", "group_name", "id", "platform", "timestamp", "type", "uid", "user_tags", "user_type", "version")

    private val applyAllAdapter: s94<Boolean> = GeneratedCodeSupport.adapterOf(moshi, Boolean::class.java, "applyAll", "adapter(...)")

    /**
     * One nullable String adapter serves channel, country_name, current_page, device_id,
     * group_name and uid in both directions.
     */
    private val channelAdapter: s94<String?> = GeneratedCodeSupport.adapterOf(moshi, String::class.java,
        "channel", "adapter(...)"
    )

    /**
     * Requesting the boxed Integer type lets doc_version carry null.
     */
    private val docVersionAdapter: s94<Int?> = GeneratedCodeSupport.adapterOf(moshi, Int::class.javaObjectType,
        "docVersion", "adapter(...)"
    )

    /**
     * Declared as a non-null String and shared by id, platform, timestamp, type and version; every
     * branch that uses it while reading throws on null.
     */
    private val idAdapter: s94<String> = GeneratedCodeSupport.adapterOf(moshi, String::class.java, "id", "adapter(...)")

    private val userTagsAdapter: s94<Set<String>?> = TypeAdapterSupport.parameterizedAdapterOf(moshi, nga.s(Set::class.java, String::class.java), "userTags", "adapter(...)")

    private val userTypeAdapter: s94<UserType?> = GeneratedCodeSupport.adapterOf(moshi, UserType::class.java,
        "userType", "adapter(...)"
    )

    /**
     * Fields are buffered because the constructor takes only applyAll; the inherited properties
     * are set on the instance after it is built.
     */
    override fun a(reader: ja4): AudioSpeedApply {
        var applyAll: Boolean? = null
        var channel: String? = null
        // Paired flags exist because null is a valid value for these fields, so they record
        // whether a key was seen at all.
        var channelSet = false
        var countryName: String? = null
        var countryNameSet = false
        var currentPage: String? = null
        var currentPageSet = false
        var deviceId: String? = null
        var deviceIdSet = false
        var docVersion: Int? = null
        var docVersionSet = false
        var groupName: String? = null
        var groupNameSet = false
        var id: String? = null
        var platform: String? = null
        var timestamp: String? = null
        var type: String? = null
        var uid: String? = null
        var uidSet = false
        var userTags: Set<String>? = null
        var userTagsSet = false
        var userType: UserType? = null
        var userTypeSet = false
        var version: String? = null
        reader.b()
        while (reader.g()) {
            // A key that appears twice runs its branch twice, and the last value read replaces the
            // earlier one.
            when (reader.A(options)) {
                -1 -> {
                    // No local changes in this branch, so its keys have no effect on the result.
                    reader.E()
                    reader.H()
                }
                0 -> {
                    val applyAllValue = applyAllAdapter.a(reader)
                    // A null is_apply_all ends the read immediately; a missing one is only
                    // detected after the loop.
                    if (applyAllValue == null) {
                        throw ar8.l("applyAll", "is_apply_all", reader)
                    } else {
                        applyAll = applyAllValue
                    }
                }
                1 -> {
                    channel = channelAdapter.a(reader)
                    channelSet = true
                }
                2 -> {
                    countryName = channelAdapter.a(reader)
                    countryNameSet = true
                }
                3 -> {
                    currentPage = channelAdapter.a(reader)
                    currentPageSet = true
                }
                4 -> {
                    deviceId = channelAdapter.a(reader)
                    deviceIdSet = true
                }
                5 -> {
                    docVersion = docVersionAdapter.a(reader)
                    docVersionSet = true
                }
                6 -> {
                    groupName = channelAdapter.a(reader)
                    groupNameSet = true
                }
                7 -> {
                    val idValue = idAdapter.a(reader)
                    // A present null is rejected for all five non-null keys, so a null local after
                    // the loop means the key was absent.
                    if (idValue == null) {
                        throw ar8.l("id", "id", reader)
                    } else {
                        id = idValue
                    }
                }
                8 -> {
                    val platformValue = idAdapter.a(reader)
                    if (platformValue == null) {
                        throw ar8.l("platform", "platform", reader)
                    } else {
                        platform = platformValue
                    }
                }
                9 -> {
                    val timestampValue = idAdapter.a(reader)
                    if (timestampValue == null) {
                        throw ar8.l("timestamp", "timestamp", reader)
                    } else {
                        timestamp = timestampValue
                    }
                }
                10 -> {
                    val typeValue = idAdapter.a(reader)
                    if (typeValue == null) {
                        throw ar8.l("type", "type", reader)
                    } else {
                        type = typeValue
                    }
                }
                11 -> {
                    uid = channelAdapter.a(reader)
                    uidSet = true
                }
                12 -> {
                    userTags = userTagsAdapter.a(reader)
                    userTagsSet = true
                }
                13 -> {
                    userType = userTypeAdapter.a(reader)
                    userTypeSet = true
                }
                14 -> {
                    val versionValue = idAdapter.a(reader)
                    if (versionValue == null) {
                        throw ar8.l("version", "version", reader)
                    } else {
                        version = versionValue
                    }
                }
            }
        }
        reader.d()
        // A missing is_apply_all fails here even when every other key is present and valid.
        if (applyAll == null) {
            throw ar8.f("applyAll", "is_apply_all", reader)
        }
        val audioSpeedApply = AudioSpeedApply(applyAll)
        // Only properties present in the JSON replace the event's defaults
        if (channelSet) {
            // Example: "channel": null sets the flag, so channel becomes null here, while omitting
            // the key leaves the value the event was constructed with.
            audioSpeedApply.channel = channel
        }
        if (countryNameSet) {
            audioSpeedApply.countryName = countryName
        }
        if (currentPageSet) {
            audioSpeedApply.currentPage = currentPage
        }
        if (deviceIdSet) {
            audioSpeedApply.deviceId = deviceId
        }
        if (docVersionSet) {
            audioSpeedApply.docVersion = docVersion
        }
        if (groupNameSet) {
            audioSpeedApply.groupName = groupName
        }
        // For these five keys null cannot come from the input, so the elvis only preserves the
        // existing value when the key is missing.
        audioSpeedApply.id = id ?: audioSpeedApply.id
        audioSpeedApply.platform = platform ?: audioSpeedApply.platform
        audioSpeedApply.timestamp = timestamp ?: audioSpeedApply.timestamp
        audioSpeedApply.type = type ?: audioSpeedApply.type
        if (uidSet) {
            audioSpeedApply.uid = uid
        }
        if (userTagsSet) {
            audioSpeedApply.userTags = userTags
        }
        if (userTypeSet) {
            audioSpeedApply.userType = userType
        }
        audioSpeedApply.version = version ?: audioSpeedApply.version
        return audioSpeedApply
    }

    /**
     * Emits all fifteen keys in options order, passing nullable values to their adapters as they
     * are instead of leaving keys out.
     */
    override fun g(writer: ua4, value: AudioSpeedApply?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        writer.e("is_apply_all")
        this.applyAllAdapter.g(writer, value.applyAll)
        writer.e("channel")
        this.channelAdapter.g(writer, value.channel)
        writer.e("country_name")
        this.channelAdapter.g(writer, value.countryName)
        writer.e("current_page")
        this.channelAdapter.g(writer, value.currentPage)
        writer.e("device_id")
        this.channelAdapter.g(writer, value.deviceId)
        writer.e("doc_version")
        this.docVersionAdapter.g(writer, value.docVersion)
        writer.e("group_name")
        this.channelAdapter.g(writer, value.groupName)
        writer.e("id")
        this.idAdapter.g(writer, value.id)
        writer.e("platform")
        this.idAdapter.g(writer, value.platform)
        writer.e("timestamp")
        this.idAdapter.g(writer, value.timestamp)
        writer.e("type")
        this.idAdapter.g(writer, value.type)
        writer.e("uid")
        this.channelAdapter.g(writer, value.uid)
        writer.e("user_tags")
        this.userTagsAdapter.g(writer, value.userTags)
        writer.e("user_type")
        this.userTypeAdapter.g(writer, value.userType)
        writer.e("version")
        this.idAdapter.g(writer, value.version)
        writer.c()
    }

    override fun toString(): String {
        return GeneratedCodeSupport.stringOf(37, "GeneratedJsonAdapter(AudioSpeedApply)", "toString(...)")
    }
}
