/*
 * Initializes the ARouter routing framework once, as a suspend action run in a coroutine scope.
 * Under a lock it stores the application context, loads the route table on the core executor and
 * creates a main-thread Handler, then marks both launcher and core as initialized. It then
 * resolves the interceptor service path, which a PathReplaceService may rewrite. It derives the
 * group from that path and navigates to it to obtain the InterceptorService.
 */
package unnamed

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.service.InterceptorService
import com.alibaba.android.arouter.facade.service.PathReplaceService
import kotlinx.coroutines.CoroutineScope

class ARouterInitAction(val application: Application) : suspend (CoroutineScope) -> Unit {

  override suspend operator fun invoke(scope: CoroutineScope) {
    val applicationContext = application
    /** 只能初始化一次。 */
    if (!RouterLauncher.hasInit) {
      val logger = RouterCore.logger
      RouterLauncher.logger = logger
      logger.info("ARouter::", "ARouter init start.")
      // Locking on RouterCore's class keeps the context assignment, route table load and hasInit
      // flag together.
      synchronized(RouterCore::class.java) {
        RouterCore.context = applicationContext
        RouteTableLoader.init(applicationContext, RouterCore.executor)
        logger.info("ARouter::", "ARouter init success!")
        RouterCore.hasInit = true
        RouterCore.handler = Handler(Looper.getMainLooper())
      }
      RouterLauncher.hasInit = true

      if (RouterLauncher.hasInit) {
        // Init interceptor
        var interceptorServicePath = "/arouter/service/interceptor"
        RouterLauncher.getInstance()
        RouterCore.getInstance()
        // Checks the literal path before any PathReplaceService rewrite, and throws
        // RouterException if it is empty.
        if (TextChecks.isEmpty("/arouter/service/interceptor")) {
          throw RouterException("ARouter::Parameter is invalid!")
        }
        RouterLauncher.getInstance()
        val pathReplaceService =
          RouterLauncher.findService(PathReplaceService::class.java) as PathReplaceService?
        if (pathReplaceService != null) {
          interceptorServicePath = pathReplaceService.forString("/arouter/service/interceptor")
        }
        val group = RouterCore.extractGroup(interceptorServicePath)
        // An empty rewritten path, or an empty extracted group, aborts init with RouterException.
        if (TextChecks.isEmpty(interceptorServicePath) || TextChecks.isEmpty(group)) {
          throw RouterException("ARouter::Parameter is invalid!")
        }
        RouterCore.interceptorService =
          Postcard(interceptorServicePath, group).navigation() as InterceptorService?
      }
      logger.info("ARouter::", "ARouter init over.")
    }
  }
}
