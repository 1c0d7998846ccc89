/*
 * Runs at app start to choose between safe mode and a normal start, then builds the services for
 * that mode. A launch counter kept in shared preferences is reset whenever the version code
 * changes. Once the count passes three, the app enters safe mode, and a failing preferences
 * initializer forces safe mode as well. Safe mode loads only the base module into the dependency
 * container. A normal start loads all three modules, starts the logger, and sets up a cached
 * Flutter engine with its plugins and lifecycle hooks. MainActivity later reads the resulting
 * inSafeMode flag to pick its first screen.
 */
package ai.obretec.magpie

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import com.rennovel.foundation.util.PreferencesInitializer
import com.rennovel.safemode.SafeModeInitializer
import com.rennovel.vlogger.android.initializer.VloggerInitializer
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.view.FlutterMain
import kotlinx.coroutines.launch
import unnamed.AwsServiceHostPlugin
import unnamed.ExtractService
import unnamed.FacebookSdkPlugin
import unnamed.FlutterPaymentPlugin
import unnamed.FlutterRouterPlugin
import unnamed.VideoUtilsPlugin
import unnamed.VoiceBridgePlugin
import unnamed.BoostConfigHolder
import unnamed.CrashOnLaunchManager
import unnamed.CrashOnLaunchTask
import unnamed.CurrentDateProvider
import unnamed.DateFormatHolder
import unnamed.FlutterBoostFlags
import unnamed.FlutterBoostRouter
import unnamed.FlutterLifecycleCallbacks
import unnamed.FlutterRouter
import unnamed.FlutterSdkInfo
import unnamed.InitializerRegistry
import unnamed.KoinContext
import unnamed.createModule
import unnamed.ModuleInitializer
import unnamed.ModuleSetupLambda
import unnamed.defaultCrashGuide
import unnamed.supportEmail

class MagpieInitializer : ModuleInitializer<Unit> {
    /**
     * The three modules differ only in the setup lambda that builds them, and safe mode loads
     * baseModule alone.
     */
    private val baseModule = createModule(ModuleSetupLambda.emptyModule)

    private val featureModule = createModule(ModuleSetupLambda.singletonModule)

    private val extraModule = createModule(ModuleSetupLambda.mainModule)

    override fun create(context: Context) {
        defaultCrashGuide = defaultCrashGuide.copy(
            message = "Demo App encountered an issue. Reach out to our support team for help."
        )
        supportEmail = "support@app.example"

        // The preferences must be set on CrashOnLaunchManager before any of the counter reads and
        // saves below.
        CrashOnLaunchManager.preferences = context.getSharedPreferences("com.rennovel.safemode", Context.MODE_PRIVATE)
        // Flags value 0 asks for no extra package details, since only the long version code is
        // used.
        val versionCode = PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, 0)
        )
        // a new app version starts counting launches from zero again
        if (versionCode != CrashOnLaunchManager.preferences.getLong(
                "com.rennovel.safemode.CrashOnLaunchManager.versionCode",
                0L
            )
        ) {
            Log.d("CrashOnLaunchManager", "versionCode: $versionCode")
            val editor = CrashOnLaunchManager.preferences.edit()
            editor.putLong("com.rennovel.safemode.CrashOnLaunchManager.versionCode", versionCode)
            editor.commit()
            CrashOnLaunchManager.saveLaunchCount(0)
        }
        // Each start saves the stored count plus one. For example, a stored 3 is saved as 4, and
        // the check below then turns safe mode on.
        CrashOnLaunchManager.saveLaunchCount(
            CrashOnLaunchManager.preferences.getInt("com.rennovel.safemode.CrashOnLaunchManager.count", 0) + 1
        )
        // more than three counted launches switch the app into safe mode
        CrashOnLaunchManager.inSafeMode =
            CrashOnLaunchManager.preferences.getInt("com.rennovel.safemode.CrashOnLaunchManager.count", 0) > 3
        CrashOnLaunchManager.scope.launch(block = CrashOnLaunchTask(2, null))

        // Any exception from the preferences initializer is caught and turns on safe mode instead
        // of ending the start.
        runCatching {
            InitializerRegistry.getInstance(context).initializeComponent(PreferencesInitializer::class.java)
        }.onFailure {
            CrashOnLaunchManager.inSafeMode = true
        }

        if (CrashOnLaunchManager.inSafeMode) {
            InitializerRegistry.getInstance(context).initializeComponent(SafeModeInitializer::class.java)

            // Both branches need the container to be started already, or the IllegalStateException
            // ends the start. The lock on KoinContext is held while the modules load.
            synchronized(KoinContext) {
                val koin = KoinContext.getOrNull() ?: throw IllegalStateException("KoinApplication has not been started")
                koin.loadModules(listOf(baseModule))
            }
        } else {
            InitializerRegistry.getInstance(context).initializeComponent(VloggerInitializer::class.java)

            val modules = listOf(baseModule, featureModule) + extraModule

            synchronized(KoinContext) {
                val koin = KoinContext.getOrNull() ?: throw IllegalStateException("KoinApplication has not been started")
                koin.loadModules(modules)
            }

            val application = context as Application
            val extraFlutterPlugins = setOf<FlutterPlugin>(
            )

            // The flutterReady flag on FlutterRouter makes the engine setup run at most once, even
            // if create is called again.
            FlutterRouter.run {
                if (flutterReady) {
                    return@run
                }

                flutterReady = true

                val dartVmConfig = BoostConfigHolder.instance
                val lifecycleListener = FlutterBoostRouter()

                dartVmConfig.verbose = false

                FlutterBoostFlags.debug = false

                // An engine already cached under "flutter_boost_default_engine" is reused.
                // Otherwise a new engine is created and put under that key, so later lookups find
                // it.
                var flutterEngine = FlutterEngineCache.getInstance().get("flutter_boost_default_engine")
                if (flutterEngine == null) {
                    flutterEngine = FlutterEngine(application, null)

                    FlutterEngineCache.getInstance().put("flutter_boost_default_engine", flutterEngine)
                }

                // Dart is started only on an engine that is not already running it. The initial
                // route is set before execution, so the Flutter side starts at "/".
                if (!flutterEngine.dartExecutor.isExecutingDart) {
                    val entrypoint = DartExecutor.DartEntrypoint(
                        FlutterMain.findAppBundlePath(),
                        "main"
                    )

                    flutterEngine.navigationChannel.setInitialRoute("/")

                    flutterEngine.dartExecutor.executeDartEntrypoint(entrypoint, null)
                }

                com.rennovel.foundation.log.Log.info(logTag, "on FlutterBoost.Callback $flutterEngine")

                flutterEngine.dartExecutor?.binaryMessenger ?: TODO("Unexpected! binaryMessenger is null")

                // The engine is stored on FlutterRouter only after the messenger check above has
                // passed.
                FlutterRouter.flutterEngine = flutterEngine

                // The plugins are attached to this one shared engine, and extraFlutterPlugins adds
                // nothing here because the set is empty.
                flutterEngine.plugins.run {
                    add(AwsServiceHostPlugin())

                    add(VideoUtilsPlugin())
                    add(VoiceBridgePlugin())
                    add(ExtractService())
                    add(FlutterPaymentPlugin())
                    add(FacebookSdkPlugin())
                    add(FlutterRouterPlugin())
                    add(extraFlutterPlugins)
                }

                dartVmConfig.host().lifecycleListener = lifecycleListener

                // The lifecycle callbacks receive the same verbose flag that was set to false
                // above.
                application.registerActivityLifecycleCallbacks(FlutterLifecycleCallbacks(dartVmConfig.verbose))
            }

            // These lines sit outside the engine block, so they run on every normal start even
            // when flutterReady was already set.
            FlutterSdkInfo.version = "1.3.3"

            DateFormatHolder.dateProvider = CurrentDateProvider()

            val preferences = context.getSharedPreferences(
                "FlutterSharedPreferences",
                Context.MODE_PRIVATE,
            )

            val accepted = preferences.getBoolean("user_terms_agreed", true)
        }
    }

    /**
     * An empty list means no other initializer has to run before this one.
     */
    override fun dependencies(): List<Class<out ModuleInitializer<*>?>?>? {
        return emptyList<Class<out ModuleInitializer<*>?>>()
    }
}
