package unnamed

/** A Flutter page to open: its route, arguments and the request code of its result. */
class RouteEntry {
    var url: String = ""
    var params: Map<String, Any?> = emptyMap()
    var requestCode: Int = 0
    var uniqueId: String? = null
    var resultHandler: ((Map<String, Any?>?) -> Unit)? = null
}
