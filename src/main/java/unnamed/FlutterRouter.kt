/*
 * Opens and closes Flutter pages. openPage pushes a RouteEntry through the host's lifecycle
 * listener, which must be a RouteHandler. startFlutterActivity starts the Flutter activity with
 * the route name and options as extras, and close finishes the top activity. The mutable fields
 * are shared object state with no synchronization.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import com.rennovel.foundation.log.Log
import com.rennovel.vlogger.android.activity.RennovelFlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import org.koin.java.KoinJavaComponent

object FlutterRouter {
    @JvmField
    val logTag = Log.Tag.Flutter

    @JvmField
    val flutterPluginLazy = KoinJavaComponent.inject<FlutterBridgeService>(FlutterBridgeService::class.java)

    @JvmField
    var routeIntent: Intent? = null

    @JvmField
    var flutterReady = false

    @JvmField
    var flutterEngine: FlutterEngine? = null

    @JvmStatic
    fun openPage(
        pageName: String,
        arguments: Map<String, Any?> = emptyMap(),
        requestCode: Int? = null
    ) {
        Log.info(logTag, "open flutter page : $pageName, with argument : $arguments")

        val route = RouteEntry()
        route.url = pageName
        route.params = arguments
        // Null or negative codes become 0: -1 gives 0, and 5 stays 5.
        route.requestCode = requestCode?.takeIf { it >= 0 } ?: 0
        route.resultHandler = null

        (BoostConfigHolder.instance.host().lifecycleListener as RouteHandler).pushFlutterRoute(route)
    }

    @JvmStatic
    fun startFlutterActivity(routeName: String?, routeOptions: HashMap<String, Any?>?) {
        // A stored routeIntent is reused and changed in place, so null arguments remove their
        // extras explicitly to keep values from an earlier call from carrying over.
        val intent = routeIntent ?: Intent(
            BoostConfigHolder.instance.applicationContext(),
            RennovelFlutterActivity::class.java
        )

        intent.apply {
            // Together with CLEAR_TOP, this brings an existing instance of the activity in the
            // task to the top instead of stacking a new one.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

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

        BoostConfigHolder.instance.applicationContext().startActivity(intent)
    }

    /**
     * Closes the top page, handing its result back (as the "result" extra) when one is given.
     */
    @JvmStatic
    fun close(uniqueId: String?, result: Map<String, Any?>?) {
        // Without a top activity the call returns quietly, and any result is dropped.
        val top = BoostConfigHolder.instance.topActivity ?: return
        if (result != null) {
            // The map is copied into a HashMap because putExtra needs a Serializable value, which
            // a plain Map is not.
            top.setResult(Activity.RESULT_OK, Intent().putExtra("result", HashMap(result)))
        }
        top.finish()
    }
}
