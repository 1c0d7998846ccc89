/*
 * Reads and writes AudioPitchApply as one flat JSON object that holds its own is_apply_all flag
 * beside fourteen keys for properties it inherits from PageEvent. Six value adapters, created once
 * from the moshi instance, cover all fifteen keys. Reading gathers values into locals, builds the
 * event from applyAll, and then copies over only what the input supplied. Writing emits all
 * fifteen keys in the same order as options.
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

class AudioPitchApplyJsonAdapter(moshi: zd5) : s94<AudioPitchApply>() {
    /**
     * Key order matters: the when branches in a are numbered by position here, 0 for is_apply_all
     * through 14 for version, so adding or moving a key means renumbering those branches.
     */
    private val options: ita = ita.h("is_apply_all", "channel", "country_name", "current_page", "device_id", "doc_version", "group_name", "id", "platform", "timestamp", "type", "uid", "user_tags", "user_type", "version")

    private val applyAllAdapter: s94<Boolean> = GeneratedCodeSupport.adapterOf(moshi, Boolean::class.java, "applyAll", "adapter(...)")

    /**
     * Nullable String adapter shared by channel, country_name, current_page, device_id, group_name
     * and uid, for both reading and writing.
     */
    private val channelAdapter: s94<String?> = GeneratedCodeSupport.adapterOf(moshi, String::class.java,
        "channel", "adapter(...)"
    )

    /**
     * Int::class.javaObjectType asks for the boxed Integer, which lets doc_version hold null.
     */
    private val docVersionAdapter: s94<Int?> = GeneratedCodeSupport.adapterOf(moshi, Int::class.javaObjectType,
        "docVersion", "adapter(...)"
    )

    /**
     * Typed as a non-null String, yet shared by id, platform, timestamp, type and version; each
     * reading branch turns a null from it into an exception.
     */
    private val idAdapter: s94<String> = GeneratedCodeSupport.adapterOf(moshi, String::class.java, "id", "adapter(...)")

    private val userTagsAdapter: s94<Set<String>?> = TypeAdapterSupport.parameterizedAdapterOf(moshi, nga.s(Set::class.java, String::class.java), "userTags", "adapter(...)")

    private val userTypeAdapter: s94<UserType?> = GeneratedCodeSupport.adapterOf(moshi, UserType::class.java,
        "userType", "adapter(...)"
    )

    /**
     * Values collect in locals first because the constructor needs applyAll, and the inherited
     * properties can only be assigned once the object exists.
     */
    override fun a(reader: ja4): AudioPitchApply {
        var applyAll: Boolean? = null
        var channel: String? = null
        // Each nullable field has a Set flag because null is a legitimate value for it, so null
        // alone cannot show whether the key appeared.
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
            // If a key repeats, its branch runs again and the later value wins, since every branch
            // simply reassigns its local.
            when (reader.A(options)) {
                -1 -> {
                    // This branch assigns no local, so whatever it consumes leaves the built event
                    // unchanged.
                    reader.E()
                    reader.H()
                }
                0 -> {
                    val applyAllValue = applyAllAdapter.a(reader)
                    // An absent is_apply_all is only caught after the loop, but an explicit null
                    // stops reading at once, before any later keys are seen.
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
                    // These five keys accept no null: a present null aborts the read, which lets
                    // the code after the loop treat a null local as a missing key.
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
        // Only here, after the whole object has been read, can a missing is_apply_all be detected;
        // an input carrying every other key still fails.
        if (applyAll == null) {
            throw ar8.f("applyAll", "is_apply_all", reader)
        }
        val audioPitchApply = AudioPitchApply(applyAll)
        // Only properties present in the JSON replace the event's defaults
        if (channelSet) {
            // Example: {"is_apply_all":false,"channel":null} sets channel to null here, while
            // input without the key skips this line and keeps the value the new event already
            // holds.
            audioPitchApply.channel = channel
        }
        if (countryNameSet) {
            audioPitchApply.countryName = countryName
        }
        if (currentPageSet) {
            audioPitchApply.currentPage = currentPage
        }
        if (deviceIdSet) {
            audioPitchApply.deviceId = deviceId
        }
        if (docVersionSet) {
            audioPitchApply.docVersion = docVersion
        }
        if (groupNameSet) {
            audioPitchApply.groupName = groupName
        }
        // These five need no flag, because a null local can only mean the key never appeared, so
        // the elvis keeps the event's existing value.
        audioPitchApply.id = id ?: audioPitchApply.id
        audioPitchApply.platform = platform ?: audioPitchApply.platform
        audioPitchApply.timestamp = timestamp ?: audioPitchApply.timestamp
        audioPitchApply.type = type ?: audioPitchApply.type
        if (uidSet) {
            audioPitchApply.uid = uid
        }
        if (userTagsSet) {
            audioPitchApply.userTags = userTags
        }
        if (userTypeSet) {
            audioPitchApply.userType = userType
        }
        audioPitchApply.version = version ?: audioPitchApply.version
        return audioPitchApply
    }

    /**
     * Writes every property under the key list used in options, in that order; nullable values go
     * to their adapters unchanged, and no key is skipped.
     */
    override fun g(writer: ua4, value: AudioPitchApply?) {
        if (value == null) {
            // A null event is refused rather than written; the message points callers to wrapping
            // the adapter with nullSafe().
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
        return GeneratedCodeSupport.stringOf(37, "GeneratedJsonAdapter(AudioPitchApply)", "toString(...)")
    }
}
