package com.rennovel.foundation.bi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import unnamed.AppLifeCycleEvent
import unnamed.PageEvent

/** The action line of a bulk upload: {"index":{"_index":..,"_id":..,"_type":..,"_parent":..}}. */
data class AnalyticMetadata(val index: Metadata) {
    data class Metadata(
        @Json(name = "_index") val index: String,
        @Json(name = "_id") val id: String,
        @Json(name = "_type") val type: String,
        @Json(name = "_parent") val parentId: String?,
    )
}

/** A stored event: its bulk action line and its document. */
data class BulkEvent(val id: String, val metadata: String, val json: String)

/** An event known only by its name, e.g. "ScreenOffEvent". */
class PlainEvent(override var type: String, val attributes: Map<String, Any?>?) : PageEvent()

class EnterBackgroundEvent : AppLifeCycleEvent()

/** The current session: time in the foreground and whether it is active. */
class AppSessionEvent : AppLifeCycleEvent() {
    @Json(name = "app_usage_time") var appUsageTime: Long = 0L
    @Json(name = "is_active") var isActive: Boolean = false
}

open class AppInstallEvent : AppLifeCycleEvent() {
    @Json(name = "additional_properties") var additionalProperties: Map<String, Any?>? = null
    @Json(name = "package_name") var packageName: String? = null
    @Json(name = "app_name") var appName: String? = null
    var settings: Settings = Settings(null, null, null, null)

    data class Settings(
        @Json(name = "aeon_id") val aeonId: String?,
        @Json(name = "audio_volume") val audioVolume: Int?,
        @Json(name = "language_learned") val languageLearned: String?,
        @Json(name = "learning_level") val learningLevel: String?,
    )
}

class AggregatedAppInstallEvent : AppInstallEvent()

/** Request counts and times of one HTTP client, with the device's location. */
class NetworkMetrics(val name: String) : AppLifeCycleEvent() {
    @Json(name = "request_count") var requestCount: Int = 0
    @Json(name = "failure_count") var failureCount: Int = 0
    @Json(name = "total_time_ms") var totalTimeMs: Long = 0L
}

/** An error report: level, tag and message, with the stack trace when there is one. */
@JsonClass(generateAdapter = true)
class ErrorInfo(
    val level: Int,
    val tag: String,
    val message: String? = null,
    @Transient val reported: Boolean = false,
    val count: Int? = 1,
    @Json(name = "error_details") val errorDetails: String? = null,
) : PageEvent() {
    var stack: String? = null
}
