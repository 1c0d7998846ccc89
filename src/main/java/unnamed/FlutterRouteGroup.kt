package unnamed

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.rennovel.vlogger.android.FlutterRouterPath
import com.rennovel.vlogger.android.activity.RennovelFlutterActivity

/**
 * The route group of one Flutter path: the route shows the Flutter activity, in the group that the
 * path names ("/flutter/home" is in "flutter").
 */
class FlutterRouteGroup(private val flutterPath: FlutterRouterPath) : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas[flutterPath.path] = RouteMeta.build(
            RouteType.ACTIVITY,
            RennovelFlutterActivity::class.java,
            flutterPath.path,
            ARouterConfig.extractGroup(flutterPath.path),
            -1,
            Int.MIN_VALUE,
        )
    }
}
