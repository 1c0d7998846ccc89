/*
 * Opens a Flutter route by starting the Flutter activity from the current top activity. The
 * activity is set to reuse a cached engine, to keep that engine when it is destroyed, and to use a
 * transparent background.
 */
package unnamed

import android.content.Intent
import com.rennovel.foundation.log.Log
import com.rennovel.foundation.log.Log.Tag
import com.rennovel.vlogger.android.activity.RennovelFlutterActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.UUID

class FlutterBoostRouter : RouteHandler {
    override fun pushFlutterRoute(route: RouteEntry) {
        Log.debug(Tag.FlutterBoost,  "pushFlutterRoute ${route.url}")
        val top = BoostConfigHolder.instance.topActivity()
        val hashMap = LinkedHashMap<String, Any>()
        val mode = FlutterActivityLaunchConfigs.BackgroundMode.transparent.name
        val id = route.uniqueId
        val url = route.url
        val params = route.params
        // Route params are copied into a HashMap and passed as a Serializable extra. Without a
        // uniqueId, the id is built from a random UUID, an underscore and the URL.
        val intent = Intent(top, RennovelFlutterActivity::class.java)
        
            .putExtra("cached_engine_id", "flutter_boost_default_engine")
            .putExtra("destroy_engine_with_activity", false)
            .putExtra("background_mode", mode)
            .putExtra("url", url)
        
            .putExtra("url_param", HashMap(params))
            .putExtra("unique_id", id ?: (UUID.randomUUID().toString() + "_" + url))

        // The "/home" intent is also kept in FlutterRouter.routeIntent; a positive requestCode
        // starts the activity for a result.
        if ("/home" == route.url) {
            FlutterRouter.routeIntent = intent
        }
        if (route.requestCode > 0) {
            top.startActivityForResult(intent, route.requestCode)
        } else {
            top.startActivity(intent)
        }
    }
}
