/*
 * Bridges ARouter navigation to Flutter pages. During interceptor setup it loads one route group
 * for each FlutterRouterPath value. It registers a group through TextSelection.addRouteGroup only
 * when all of the group's routes agree on a single group name. On each navigation, a path under
 * "/flutter/" is taken out of the native flow: the prefix is stripped, flags and options are read
 * from the postcard extras, the page is opened through FlutterRouter, and the chain is
 * interrupted. Every other path is passed on unchanged.
 */
package ai.obretec.magpie

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.os.BundleCompat
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.rennovel.vlogger.android.FlutterRouterPath
import unnamed.ARouterConfig
import unnamed.ARouterCore
import unnamed.FlutterRouteGroup
import unnamed.FlutterRouter
import unnamed.TextSelection

@Interceptor(name = "Handle the route to flutter page", priority = 8)
class FlutterRouteInterceptor : IInterceptor {
  override fun init(context: Context?) {
    Log.i("VB_Flutter", "FlutterRouteInterceptor init")
    FlutterRouterPath.values().forEach { fullPath ->
      ARouterCore.getInstance()
      val group = FlutterRouteGroup(fullPath)
      ARouterConfig.getInstance()
      val logger = ARouterConfig.logger
      // A failure while loading or checking one group is only logged, and the loop moves on to the
      // next path, so one bad group does not stop the rest.
      try {
        val provider = HashMap<String, RouteMeta>()
        group.loadInto(provider)
        var groupName: String? = null
        val iterator = provider.iterator()
        while (iterator.hasNext()) {
          val entry = iterator.next()
          val key = entry.key
          val value = entry.value
          val entryGroupName = ARouterConfig.extractGroup(key)
          // The first route's group name becomes the reference that every later route key, and
          // each route's own group field, is compared against.
          if (groupName == null) {
            groupName = entryGroupName
          }
          // every route of the group has to resolve to the same group name, otherwise the group is skipped
          if (groupName == null || groupName != entryGroupName || groupName != value.group) {
            return@forEach
          }
        }
        TextSelection.addRouteGroup(groupName, group)
        logger.info(
          "ARouter::", "Add route group [" + groupName + "] finish, " + provider.size + " new route meta."
        )
      } catch (ex: Exception) {
        logger.error("ARouter::", "Add route group dynamic exception!", ex)
      }

    }
  }

  override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
    Log.d("VB_Flutter", "FlutterRouteInterceptor process ${postcard?.path}")

    val path = postcard?.path ?: return
    if (path.startsWith("/flutter/")) {
      val extras = postcard.extras

      val popAllNativePages = extras.getBoolean("POP_ALL_NATIVE_PAGE_KEY", false)
      // From API 33 the typed lookup is used. Older versions use the untyped call, where the safe
      // cast turns a value of any other type into null.
      val nextFlutterRouteOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        BundleCompat.getSerializable(extras, "NEXT_FLUTTER_ROUTE_OPTION_KEY", HashMap::class.java) as HashMap<String, Any?>?
      } else {
        extras.getSerializable("NEXT_FLUTTER_ROUTE_OPTION_KEY") as? HashMap<String, Any?>
      }
      // Only the leading "/flutter" is removed, so "/flutter/chat/room" reaches Flutter as
      // "/chat/room".
      val query = path.removePrefix("/flutter")
      Log.d(
        "VB_Flutter",
        "FlutterRouteInterceptor process ${query}: $nextFlutterRouteOptions"
      )
      if (popAllNativePages) {
        FlutterRouter.startFlutterActivity(query, nextFlutterRouteOptions)
      } else {
        // Without a REQUEST_CODE_KEY extra the request code is -1, and missing options are passed
        // as an empty map.
        val requestCode = extras.getInt("REQUEST_CODE_KEY", -1)
        FlutterRouter.openPage(query, nextFlutterRouteOptions ?: mapOf(), requestCode)
      }
      // Interrupting stops ARouter from going on to a native destination, because the page has
      // already been opened here.
      callback?.onInterrupt(null)
    } else {
      callback?.onContinue(postcard)
    }
  }
}
