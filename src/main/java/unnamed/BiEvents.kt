package unnamed

import com.rennovel.foundation.network.response.UserType
import com.squareup.moshi.Json
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/** A BI event: stored under its id and uploaded to the index "<customizedIndex>.<yearAndMonth>". */
abstract class BiEvent {
    abstract var id: String
    abstract var type: String

    /** The index name; debug builds write to "debug." indices, which are yearly. */
    open val customizedIndex: String? get() = (if (BuildConfigFlags.DEBUG) "debug." else "") + ServiceLocator.app.rawValue

    open val yearAndMonth: String get() = SimpleDateFormat("yyyy-MM", Locale.US).format(Date())

    open val parentId: String? get() = null
}

/** An event that carries the page it happened on and the user. */
interface PageTrackedEvent {
    var currentPage: String?
    var channel: String?
    var uid: String?
}

/** The common fields of the app's BI events (the JSON names are the server's). */
abstract class PageEvent : BiEvent(), PageTrackedEvent {
    override var channel: String? = null
    @Json(name = "country_name") open var countryName: String? = null
    @Json(name = "current_page") override var currentPage: String? = null
    @Json(name = "device_id") open var deviceId: String? = DeviceFileUtils.deviceId
    @Json(name = "doc_version") open var docVersion: Int? = null
    @Json(name = "group_name") open var groupName: String? = null
    override var id: String = IdGenerator.newId()
    open var platform: String = PlatformInfo.platform
    open var timestamp: String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date())
    override var type: String = javaClass.simpleName
    override var uid: String? = null
    @Json(name = "user_tags") open var userTags: Set<String>? = null
    @Json(name = "user_type") open var userType: UserType? = null
    open var version: String = BuildInfo.versionName
}

/** App lifecycle events also carry where the device is. */
abstract class AppLifeCycleEvent : PageEvent() {
    @Json(name = "country_code") var countryCode: String? = null
    var city: String? = null
    var region: String? = null
    var country: String? = null
}

/** Marks an event class whose content is not sent. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class SensitiveData

object IdGenerator {
    fun newId(): String = UUID.randomUUID().toString()
}
