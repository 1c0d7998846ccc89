/*
 * Converts AudioExportFail events to and from JSON with Moshi, mapping snake_case keys to the
 * class's properties. fromJson reads keys in any order into locals. It tracks which of the first
 * eleven keys, the constructor parameters, were seen in a bit mask. It then calls either the
 * primary constructor or, when any of them are missing, a defaults constructor found by reflection
 * and cached. Later properties are set on the built object afterwards, and toJson writes all
 * twenty-five keys back in the same order as the options table.
 */
package com.rennovel.export.bi

import com.rennovel.foundation.network.response.UserType
import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter
import java.lang.reflect.Constructor

/**
 * Holds one adapter per value type, reused by every call; the Moshi instance is only used here to
 * look them up.
 */
class AudioExportFailJsonAdapter(
	moshi: Moshi
) : JsonAdapter<AudioExportFail>() {
	
	/**
	 * The index of each name is the selector that selectName returns in fromJson, so reordering
	 * these names means renumbering every branch there.
	 */
	private val options = JsonReader.Options.of(
		"manufacturer", "model", "device_name", "locale", "stage", "free_space", 
		"retry_count", "mime_type", "file_name", "error_message", "project_source", 
		"id", "doc_version", "channel", "country_name", "current_page", "device_id", 
		"group_name", "platform", "timestamp", "type", "uid", "user_tags", 
		"user_type", "version"
	)
	
	private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "manufacturer")
	/**
	 * Unlike the other numeric field, free_space tolerates a JSON null and is passed on as null.
	 */
	private val longAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "freeSpace")
	private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "retryCount")
	private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "errorMessage")
	private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "docVersion")
	private val userTagsAdapter = moshi.adapter<Set<String>?>(
		Types.newParameterizedType(Set::class.java, String::class.java), 
		emptySet(), 
		"userTags"
	)
	private val userTypeAdapter = moshi.adapter<UserType?>(UserType::class.java, emptySet(), "userType")
	
	/**
	 * Lazily filled with the reflective defaults constructor; volatile so other threads see it
	 * once set, and a race only repeats the lookup.
	 */
	@Volatile
	private var constructorCache: Constructor<AudioExportFail>? = null
	
	override fun fromJson(reader: JsonReader): AudioExportFail {
		var manufacturer: String? = null
		var model: String? = null
		var deviceName: String? = null
		var locale: String? = null
		var stage: String? = null
		var freeSpace: Long? = null
		// Starts at 0 rather than null because the reflective path passes it to a primitive int
		// parameter; when the key is absent its mask bit stays set, so the constructor uses its
		// default instead of this placeholder.
		var retryCount: Int? = 0
		var mimeType: String? = null
		var fileName: String? = null
		var errorMessage: String? = null
		var projectSource: String? = null
		var id: String? = null
		var docVersion: Int? = null
		var channel: String? = null
		var countryName: String? = null
		var currentPage: String? = null
		var deviceId: String? = null
		var groupName: String? = null
		var platform: String? = null
		var timestamp: String? = null
		var type: String? = null
		var uid: String? = null
		var userTags: Set<String>? = null
		var userType: UserType? = null
		var version: String? = null
		// These flags tell a JSON null apart from an absent key for nullable properties, so an
		// explicit null overwrites the property while a missing key keeps its initial value.
		var hasDocVersion = false
		var hasChannel = false
		var hasCountryName = false
		var hasCurrentPage = false
		var hasDeviceId = false
		var hasGroupName = false
		var hasUid = false
		var hasUserTags = false
		var hasUserType = false
		// Starts with all bits set. Each constructor key read clears its own bit, bit 0 for
		// manufacturer up to bit 10 for project_source, so bits still set mark parameters the
		// defaults constructor must fill.
		var mask = -1
		
		reader.beginObject()
		while (reader.hasNext()) {
			// A repeated key is read again and the later value wins.
			when (reader.selectName(options)) {
				0 -> {
					manufacturer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
						"manufacturer", "manufacturer", reader
					)
					mask = mask and 1.inv()
				}
				1 -> {
					model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model", reader)
					mask = mask and 2.inv()
				}
				2 -> {
					deviceName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceName", "device_name", reader)
					mask = mask and 4.inv()
				}
				3 -> {
					locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale", reader)
					mask = mask and 8.inv()
				}
				4 -> {
					stage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stage", "stage", reader)
					mask = mask and 0x10.inv()
				}
				5 -> {
					// An explicit null still clears bit 0x20, so null reaches the constructor
					// instead of the default; error_message below behaves the same way.
					freeSpace = longAdapter.fromJson(reader)
					mask = mask and 0x20.inv()
				}
				6 -> {
					retryCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("retryCount", "retry_count", reader)
					mask = mask and 0x40.inv()
				}
				7 -> {
					mimeType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mimeType", "mime_type", reader)
					mask = mask and 0x80.inv()
				}
				8 -> {
					fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName", "file_name", reader)
					mask = mask and 0x100.inv()
				}
				9 -> {
					errorMessage = nullableStringAdapter.fromJson(reader)
					mask = mask and 0x200.inv()
				}
				10 -> {
					projectSource = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
						"projectSource", "project_source", reader
					)
					mask = mask and 0x400.inv()
				}
				11 -> {
					// Keys from here on are not constructor parameters, so they leave the mask
					// alone and are applied after construction.
					id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
				}
				12 -> {
					docVersion = nullableIntAdapter.fromJson(reader)
					hasDocVersion = true
				}
				13 -> {
					channel = nullableStringAdapter.fromJson(reader)
					hasChannel = true
				}
				14 -> {
					countryName = nullableStringAdapter.fromJson(reader)
					hasCountryName = true
				}
				15 -> {
					currentPage = nullableStringAdapter.fromJson(reader)
					hasCurrentPage = true
				}
				16 -> {
					deviceId = nullableStringAdapter.fromJson(reader)
					hasDeviceId = true
				}
				17 -> {
					groupName = nullableStringAdapter.fromJson(reader)
					hasGroupName = true
				}
				18 -> {
					platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform", reader)
				}
				19 -> {
					timestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
				}
				20 -> {
					type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
				}
				21 -> {
					uid = nullableStringAdapter.fromJson(reader)
					hasUid = true
				}
				22 -> {
					userTags = userTagsAdapter.fromJson(reader)
					hasUserTags = true
				}
				23 -> {
					userType = userTypeAdapter.fromJson(reader)
					hasUserType = true
				}
				24 -> {
					version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
				}
				-1 -> {
					// Unknown keys are dropped, name then value, which leaves the reader
					// positioned at the next name.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		
		// -2048 is -1 with the low eleven bits cleared, meaning every constructor key was present.
		// For example, a body lacking only retry_count leaves bit 0x40 set, giving -1984, which
		// takes the reflective branch.
		val result = if (mask == -2048) {
			// The casts hold because a bit is only cleared after a non-null read; freeSpace and
			// errorMessage are passed uncast since they may be null.
			AudioExportFail(
				manufacturer = manufacturer as String,
				model = model as String,
				deviceName = deviceName as String,
				locale = locale as String,
				stage = stage as String,
				freeSpace = freeSpace,
				retryCount = retryCount!!,
				mimeType = mimeType as String,
				fileName = fileName as String,
				errorMessage = errorMessage,
				projectSource = projectSource as String
			)
		} else {
			// Fallback: use reflection with default constructor chain
			(constructorCache ?: AudioExportFail::class.java.getDeclaredConstructor(
				String::class.java, String::class.java, String::class.java, 
				String::class.java, String::class.java, Long::class.javaObjectType, 
				Int::class.java, String::class.java, String::class.java, 
				String::class.java, String::class.java, Int::class.javaPrimitiveType, 
				Util.DEFAULT_CONSTRUCTOR_MARKER
			).also { constructorCache = it }).newInstance(
				manufacturer,
				model,
				deviceName,
				locale,
				stage,
				freeSpace,
				retryCount,
				mimeType,
				fileName,
				errorMessage,
				projectSource,
				mask,
				null
			)
		}
		
		// Non-null properties are only replaced when their key appeared, because a JSON null for
		// them already threw during reading.
		result.id = id ?: result.id
		if (hasDocVersion) result.docVersion = docVersion
		if (hasChannel) result.channel = channel
		if (hasCountryName) result.countryName = countryName
		if (hasCurrentPage) result.currentPage = currentPage
		if (hasDeviceId) result.deviceId = deviceId
		if (hasGroupName) result.groupName = groupName
		result.platform = platform ?: result.platform
		result.timestamp = timestamp ?: result.timestamp
		result.type = type ?: result.type
		if (hasUid) result.uid = uid
		if (hasUserTags) result.userTags = userTags
		if (hasUserType) result.userType = userType
		result.version = version ?: result.version
		
		return result
	}
	
	/**
	 * Writes every property under its JSON key in options order, handing nullable properties to
	 * nullable adapters so null values go to the writer as nulls; a null event itself is rejected
	 * rather than written.
	 */
	override fun toJson(writer: JsonWriter, value_: AudioExportFail?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		
		writer.beginObject()
		writer.name("manufacturer")
		stringAdapter.toJson(writer, value_.manufacturer)
		writer.name("model")
		stringAdapter.toJson(writer, value_.model)
		writer.name("device_name")
		stringAdapter.toJson(writer, value_.deviceName)
		writer.name("locale")
		stringAdapter.toJson(writer, value_.locale)
		writer.name("stage")
		stringAdapter.toJson(writer, value_.stage)
		writer.name("free_space")
		longAdapter.toJson(writer, value_.freeSpace)
		writer.name("retry_count")
		intAdapter.toJson(writer, value_.retryCount)
		writer.name("mime_type")
		stringAdapter.toJson(writer, value_.mimeType)
		writer.name("file_name")
		stringAdapter.toJson(writer, value_.fileName)
		writer.name("error_message")
		nullableStringAdapter.toJson(writer, value_.errorMessage)
		writer.name("project_source")
		stringAdapter.toJson(writer, value_.projectSource)
		writer.name("id")
		stringAdapter.toJson(writer, value_.id)
		writer.name("doc_version")
		nullableIntAdapter.toJson(writer, value_.docVersion)
		writer.name("channel")
		nullableStringAdapter.toJson(writer, value_.channel)
		writer.name("country_name")
		nullableStringAdapter.toJson(writer, value_.countryName)
		writer.name("current_page")
		nullableStringAdapter.toJson(writer, value_.currentPage)
		writer.name("device_id")
		nullableStringAdapter.toJson(writer, value_.deviceId)
		writer.name("group_name")
		nullableStringAdapter.toJson(writer, value_.groupName)
		writer.name("platform")
		stringAdapter.toJson(writer, value_.platform)
		writer.name("timestamp")
		stringAdapter.toJson(writer, value_.timestamp)
		writer.name("type")
		stringAdapter.toJson(writer, value_.type)
		writer.name("uid")
		nullableStringAdapter.toJson(writer, value_.uid)
		writer.name("user_tags")
		userTagsAdapter.toJson(writer, value_.userTags)
		writer.name("user_type")
		userTypeAdapter.toJson(writer, value_.userType)
		writer.name("version")
		stringAdapter.toJson(writer, value_.version)
		writer.endObject()
	}
	
	/**
	 * Fixed label naming the adapter and its target type, shown when the adapter is printed.
	 */
	override fun toString(): String = "GeneratedJsonAdapter(AudioExportFail)"
}
