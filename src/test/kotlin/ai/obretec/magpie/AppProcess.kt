package ai.obretec.magpie

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.launcher._ARouter
import io.flutter.embedding.engine.FlutterEngineCache
import kotlinx.coroutines.cancelChildren
import org.koin.core.context.stopKoin
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import unnamed.BoostConfigHolder
import unnamed.CrashOnLaunchManager
import unnamed.FlutterRouter

/**
 * Robolectric keeps one JVM (one "process") for all tests, and each test creates the manifest's
 * Application again. Before each test's application this ends what the last one left in the process,
 * as a process death would, so every test starts the app as a fresh process.
 */
class AppProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = end()

    companion object {
        fun end() {
            stopKoin()
            CrashOnLaunchManager.scope.coroutineContext.cancelChildren()
            CrashOnLaunchManager.inSafeMode = false
            FlutterRouter.flutterReady = false
            FlutterRouter.flutterEngine = null
            FlutterRouter.routeIntent = null
            FlutterEngineCache.getInstance().clear()
            BoostConfigHolder.instance.topActivity = null
            BoostConfigHolder.instance.host().lifecycleListener = null
            ARouter.hasInit = false
            _ARouter.hasInit = false
            _ARouter.interceptorService = null
        }
    }
}
