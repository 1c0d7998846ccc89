/*
 * Bridges a Flutter method channel named flutter_facebook_sdk to the Facebook SDK. Attaching
 * registers this object as the channel handler, keeps a weak reference to the application context,
 * turns on the autoInitEnabled and autoLogAppEventsEnabled user settings around activateApp, and
 * creates the AppEventsLogger last. onMethodCall answers with an error until that logger exists,
 * then handles fetchDeferredAppLink and logEvent and reports other methods as not implemented.
 * Detaching removes the handler and clears the context reference, but the logger stays
 * initialized.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.facebook.FacebookSdk
import com.facebook.UserSettingsManager
import com.facebook.appevents.AppEventsLogger
import com.facebook.appevents.AppEventsLoggerImpl
import com.facebook.appevents.internal.AutomaticAnalyticsLogger
import com.facebook.applinks.AppLinkData
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.Currency

/**
 * Android implementation of the FlutterFacebookSdk FlutterPlugin. This plugin integrates with
 * the Facebook SDK for event logging and deferred deep linking.
 */
class FacebookSdkPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set in onAttachedToEngine; onDetachedFromEngine reads it, so attaching must happen first or
     * the lateinit access throws.
     */
    lateinit var channel: MethodChannel
    /**
     * Weak, so the plugin does not keep the context alive; after detach, get returns null and
     * fetchDeferredAppLink answers NULL_CONTEXT.
     */
    lateinit var context: WeakReference<Context>
    /**
     * Its isInitialized state is the guard onMethodCall uses to tell whether attaching has
     * finished.
     */
    lateinit var facebookEventLogger: AppEventsLogger

    /**
     * Called when the plugin is attached to the engine. Sets up method channel,
     * stores app context, and initializes the SDK settings and event logger.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The name must match the channel name used on the Dart side for calls to arrive here.
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "flutter_facebook_sdk"
        )
        channel.setMethodCallHandler(this)
        context = WeakReference(
            flutterPluginBinding.applicationContext
        )

        // Enable the setting, then store it or initialize the settings manager
        if (!CrashShieldHandler.isObjectCrashing(UserSettingsManager::class.java)) {
            // Any failure goes to CrashShieldHandler.handleThrowable instead of propagating, so attaching goes on.
            try {
                // The setting's value and lastTS are changed in place; storeUserSetting runs only
                // if the manager is already initialized, otherwise initializeIfNotInitialized is
                // called instead.
                val setting = UserSettingsManager.autoInitEnabled
                setting.value = true
                setting.lastTS = System.currentTimeMillis()
                if (UserSettingsManager.isInitialized.get()) {
                    UserSettingsManager.storeUserSetting(setting)
                } else {
                    UserSettingsManager.initializeIfNotInitialized()
                }
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, UserSettingsManager::class.java)
            }
        }

        // activateApp runs between the autoInitEnabled and autoLogAppEventsEnabled updates.
        AppEventsLogger.activateApp(
            (FacebookSdk.getApplicationContext() as Application),
            FacebookSdk.applicationId
        )

        // Same for the second setting
        if (!CrashShieldHandler.isObjectCrashing(UserSettingsManager::class.java)) {
            try {
                // Same steps as above, applied to autoLogAppEventsEnabled.
                val setting = UserSettingsManager.autoLogAppEventsEnabled
                setting.value = true
                setting.lastTS = System.currentTimeMillis()
                if (UserSettingsManager.isInitialized.get()) {
                    UserSettingsManager.storeUserSetting(setting)
                } else {
                    UserSettingsManager.initializeIfNotInitialized()
                }
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, UserSettingsManager::class.java)
            }
        }

        val context = flutterPluginBinding.applicationContext
        // Assigned last, so if an earlier step throws, the logger stays uninitialized and every
        // call gets NOT_ATTACHED.
        facebookEventLogger = AppEventsLogger.newLogger(context)
    }

    /**
     * Called when the plugin is detached from the engine. Cleans up references.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Stops further calls reaching this handler; facebookEventLogger is not reset.
        channel.setMethodCallHandler(null)
        context.clear()
    }

    /**
     * Handles method calls from Flutter. Supports event logging, purchase tracking,
     * and deferred deep link fetching.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (!this::facebookEventLogger.isInitialized) {
            // Example: an early logEvent call gets code "1001", message "NOT_ATTACHED" and details
            // "call: logEvent".
            result.error("1001", "NOT_ATTACHED", "call: " + call.method)
        } else if (call.method == "fetchDeferredAppLink") {
            val context = this.context.get()
            // Null after detach cleared the reference or once the context has been collected.
            if (context == null) {
                result.error("1000", "NULL_CONTEXT", null)
            } else {
                // Succeeds with the target URI as a string, or with null when no app link data or
                // no URI comes back.
                val myFacebookSdkPlugin = AppLinkData.CompletionHandler { result.success(it?.targetUri?.toString()) }
                // Despite its name, this holds FacebookSdk.applicationId, which is passed as the
                // second argument.
                val executor = FacebookSdk.applicationId
                val appContext = context.applicationContext
                // The result is answered later by the completion handler, not on this thread.
                AppLinkData.fetchDeferredAppLinkData(
                            appContext,
                            executor,
                            myFacebookSdkPlugin
                        )
            }
        } else if (call.method == "logEvent") {
            // Null or non-map arguments make this cast throw instead of answering the result.
            val args = call.arguments as Map<String, Any>
            // A missing or non-string type logs nothing but still answers success(null) below.
            val eventType = args["type"] as? String
            if (eventType != null) {
                if (eventType == "vs_RegistrationSuccess") {
                    // A missing or non-string register_method is logged as an empty string.
                    var registerMethod = args["register_method"] as? String
                    if (registerMethod == null) {
                        registerMethod = ""
                    }
                    val parameters = Bundle()
                    parameters.putString(
                        "fb_registration_method",
                        registerMethod
                    )
                    facebookEventLogger.logEvent(
                        "fb_mobile_complete_registration",
                        parameters
                    )
                } else if (eventType == "vs_ClientPurchaseSuccess") {
                    // Only a Double is accepted; a whole number sent from Dart as an int does not
                    // cast and becomes 0.0.
                    var amount = args["payment_amount_usd"] as? Double
                    if (amount == null) {
                        amount = 0.0
                    }
                    var productId = args["product_id"] as? String
                    if (productId == null) {
                        // A missing product_id is logged as "unknown".
                        productId = "unknown"
                    }
                    val parameters = Bundle()
                    parameters.putString("fb_content_id", productId)
                    // Amount in cents, truncated toward zero by toInt: 2.5 gives 250.
                    parameters.putInt("fb_num_items", (amount * 100).toInt())
                    val logger = facebookEventLogger
                    // BigDecimal(Double) keeps the exact binary value of the double rather than
                    // its decimal text.
                    val decimal = BigDecimal(amount)
                    val currency = Currency.getInstance("USD")
                    val loggerImpl = logger.loggerImpl
                    // Skipped entirely when loggerImpl is flagged as crashing; any throwable goes
                    // to handleThrowable instead of propagating.
                    if (!CrashShieldHandler.isObjectCrashing(loggerImpl)) {
                        try {
                            // Only warns; the purchase is still logged when implicit purchase
                            // logging is on.
                            if (AutomaticAnalyticsLogger.isImplicitPurchaseLoggingEnabled()) {
                                Log.w(
                                    AppEventsLoggerImpl.TAG,
                                    "You are logging purchase events while auto-logging of in-app purchase is enabled in the SDK. Make sure you don't log duplicate events"
                                )
                            }
                            loggerImpl.logPurchase(decimal, currency, parameters, false)
                        } catch (e: Throwable) {
                            CrashShieldHandler.handleThrowable(e, loggerImpl)
                        }
                    }
                    // The same bundle, cents included, is also logged as a custom event, so one
                    // call yields both a purchase log and this event.
                    facebookEventLogger.logEvent(
                        "vs_ClientPurchaseSuccess",
                        parameters
                    )
                } else {
                    // Any other type is logged under its own name with no parameters.
                    facebookEventLogger.logEvent(eventType, null)
                }
            }
            // Sent for each logEvent call whose arguments cast, whether or not anything was
            // logged.
            result.success(null)
        } else {
            // Answers method names other than fetchDeferredAppLink and logEvent.
            result.notImplemented()
        }
    }
}
