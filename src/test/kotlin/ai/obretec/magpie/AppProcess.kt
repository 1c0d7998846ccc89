package ai.obretec.magpie

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.startup.AppInitializer
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.launcher._ARouter
import com.squareup.picasso.Picasso
import io.flutter.embedding.engine.FlutterEngineCache
import kotlinx.coroutines.cancelChildren
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.util.ReflectionHelpers
import unnamed.AIModelAssets
import unnamed.BoostConfigHolder
import unnamed.CrashOnLaunchManager
import unnamed.DeviceInfoProvider
import unnamed.DeviceNameStore
import unnamed.FlutterRouter
import unnamed.NetworkMonitor
import java.time.Duration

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
            ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
            NetworkMonitor.registry.listeners.clear()
            NetworkMonitor.registry.contextRef = null
            // Lazy values die with the process: the next launch's files and stored name are read again.
            AIModelAssets.assetsDirLazy = lazy { AIModelAssets.assetsDir }
            DeviceNameStore.lazyDeviceName = lazy { DeviceInfoProvider.deviceNameKey() as String }
            // (Picasso's class needs the main looper; before the first application there is no Picasso yet.)
            if (Looper.getMainLooper() != null) ReflectionHelpers.getStaticField<Picasso?>(Picasso::class.java, "singleton")?.let {
                ReflectionHelpers.setStaticField(Picasso::class.java, "singleton", null)
                it.shutdown()
            }
        }

        /** A new launch of the app as a new process: what the last one left ends, then the manifest's providers and Application.onCreate run again. */
        fun relaunch() {
            val app = RuntimeEnvironment.getApplication()
            end()
            ReflectionHelpers.getField<ArrayList<*>>(app, "mActivityLifecycleCallbacks").clear()
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
            }
            app.onCreate()
        }

        /** The launcher activity of the last launchMain. */
        var launcher: Activity? = null

        /** Starts the launcher activity as the home screen does; gives the activity that it opened (created), or null. */
        fun launchMain(): Activity? {
            val app: Application = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            launcher = open(launch)
            val next = shadowOf(app).nextStartedActivity ?: return null
            return open(next)
        }

        fun open(intent: Intent): Activity {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
        }

        fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
