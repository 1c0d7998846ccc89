package unnamed

import android.content.Intent
import com.rennovel.foundation.log.Log
import com.rennovel.vlogger.android.activity.RennovelFlutterActivity
import io.flutter.embedding.engine.FlutterEngine

object FlutterRouter {
    @JvmField
    val logTag = Log.Tag.Flutter

    @JvmField
    val flutterPluginLazy = ServiceLocator.lazyInject(FlutterBridgeService::class.java)

    @JvmField
    var routeIntent: Intent? = null

    @JvmField
    var flutterReady = false

    @JvmField
    var flutterEngine: FlutterEngine? = null

    @JvmStatic
    fun openPage(
        pageName: String,
        arguments: Map<String?, Any?> = emptyMap(),
        requestCode: Int? = null
    ) {
        Logger3.info(logTag, "open flutter page : $pageName, with argument : $arguments")

        val route = FlutterRoute()
        route.page = pageName
        route.arguments = arguments
        // A null or negative request code becomes 0. For example, -1 gives 0 and 5 stays 5.
        route.requestCode = requestCode?.takeIf { it >= 0 } ?: 0
        route.resultHandler = null

        (FlutterHost.instance.channels().routeChannel as FlutterRouteChannel).pushFlutterRoute(route)
    }

    @JvmStatic
    fun startFlutterActivity(routeName: String?, routeOptions: HashMap<String, Any?>?) {
        // A stored routeIntent is reused, so extras from an earlier launch stay unless they are
        // replaced or removed below.
        val intent = routeIntent ?: Intent(
            FlutterHost.instance.applicationContext(),
            RennovelFlutterActivity::class.java
        )

        intent.apply {
            // SINGLE_TOP with CLEAR_TOP brings an existing activity instance forward and finishes
            // the activities above it, instead of stacking a new one.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // Clearing the extra on null keeps a reused intent from carrying an old route.
            if (routeName == null) {
                removeExtra("NEXT_FLUTTER_ROUTE_KEY")
            } else {
                putExtra("NEXT_FLUTTER_ROUTE_KEY", routeName)
            }

            if (routeOptions == null) {
                removeExtra("NEXT_FLUTTER_ROUTE_OPTION_KEY")
            } else {
                putExtra("NEXT_FLUTTER_ROUTE_OPTION_KEY", routeOptions)
            }
        }

        FlutterHost.instance.applicationContext().startActivity(intent)
    }
}
