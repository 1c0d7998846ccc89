package unnamed

/** Opens Flutter pages for FlutterBoost. */
interface RouteHandler {
    fun pushFlutterRoute(route: RouteEntry)
}
