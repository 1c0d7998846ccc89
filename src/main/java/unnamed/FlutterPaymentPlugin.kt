/*
 * Connects Flutter message channels to a PlayStorePaymentManager and ties its billing connection
 * to the activity lifecycle. Attaching to the engine creates the manager and registers seven
 * channels. Each channel gets a BillingMessageRouter holding the manager and a distinct index from
 * 0 to 6. Attaching to an activity gives the manager that activity and starts a connection unless
 * the client reports connecting, connected or closed. Detaching passes null and disconnects. The
 * config-change callbacks reuse these same paths, so a configuration change disconnects the client
 * and then reconnects it.
 */
package unnamed

import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BasicMessageChannel
import unnamed.BillingMessageRouter

/** VsInAppPurchasePlugin */
class FlutterPaymentPlugin : FlutterPlugin, ActivityAware {
    /**
     * It is lateinit, so the activity callbacks throw if they run before onAttachedToEngine has
     * assigned it.
     */
    lateinit var paymentManager: PlayStorePaymentManager

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(TAG, "VsInAppPurchasePlugin onAttachedToEngine")
        paymentManager = PlayStorePaymentManager(flutterPluginBinding.applicationContext)
        val binaryMessenger = flutterPluginBinding.binaryMessenger
        val api: PlayStorePaymentManager? = paymentManager
        // Pigeon channels of PaymentManagerPlugin; each handler is told which call it serves
        val messageChannelSuffix = ""
        run {
            // Dart messages sent on this exact channel name, encoded with the same codec, are
            // delivered to the handler set below.
            val channel = BasicMessageChannel<Any?>(
                binaryMessenger,
                "dev.flutter.pigeon.vs_in_app_purchase.PaymentManagerPlugin.getProductDetails$messageChannelSuffix",
                PaymentMessages.codec
            )
            if (api != null) {
                // Index 0 is the one given to the getProductDetails channel.
                channel.setMessageHandler(BillingMessageRouter(api, 0))
            } else {
                channel.setMessageHandler(null)
            }
        }
        // Same pattern as above for purchase, with index 1. The channels that follow continue the
        // sequence through 6 for getLogs.
        run {
            val channel = BasicMessageChannel<Any?>(
                binaryMessenger,
                "dev.flutter.pigeon.vs_in_app_purchase.PaymentManagerPlugin.purchase$messageChannelSuffix",
                PaymentMessages.codec
            )
            if (api != null) {
                channel.setMessageHandler(BillingMessageRouter(api, 1))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(
                binaryMessenger,
                "dev.flutter.pigeon.vs_in_app_purchase.PaymentManagerPlugin.restore$messageChannelSuffix",
                PaymentMessages.codec
            )
            if (api != null) {
                channel.setMessageHandler(BillingMessageRouter(api, 2))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(
                binaryMessenger,
                "dev.flutter.pigeon.vs_in_app_purchase.PaymentManagerPlugin.showInAppMessage$messageChannelSuffix",
                PaymentMessages.codec
            )
            if (api != null) {
                channel.setMessageHandler(BillingMessageRouter(api, 3))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(
                binaryMessenger,
                "dev.flutter.pigeon.vs_in_app_purchase.PaymentManagerPlugin.revoke$messageChannelSuffix",
                PaymentMessages.codec
            )
            if (api != null) {
                channel.setMessageHandler(BillingMessageRouter(api, 4))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(
                binaryMessenger,
                "dev.flutter.pigeon.vs_in_app_purchase.PaymentManagerPlugin.setSandboxEnvironment$messageChannelSuffix",
                PaymentMessages.codec
            )
            if (api != null) {
                channel.setMessageHandler(BillingMessageRouter(api, 5))
            } else {
                channel.setMessageHandler(null)
            }
        }
        // getLogs is the last channel and receives index 6.
        run {
            val channel = BasicMessageChannel<Any?>(
                binaryMessenger,
                "dev.flutter.pigeon.vs_in_app_purchase.PaymentManagerPlugin.getLogs$messageChannelSuffix",
                PaymentMessages.codec
            )
            if (api != null) {
                channel.setMessageHandler(BillingMessageRouter(api, 6))
            } else {
                channel.setMessageHandler(null)
            }
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d(TAG, "VsInAppPurchasePlugin onAttachedToActivity")
        // The activity is handed over first; billingClient is read only after this call.
        paymentManager.initBillingClient(binding.activity)
        val manager = paymentManager
        val state = manager.billingClient.connectionState
        Log.d(TAG, "Connect Billing Client ($state)")
        // 1 = connecting, 2 = connected, 3 = closed; anything else starts a new connection
        when (state) {
            // A closed client is only reported to analytics, and no new connection is started.
            3 -> manager.analytics.track("connect_fail", "connection already closed")
            1 -> Log.d(TAG, "BillingClient is connecting ...")
            2 -> Log.d(TAG, "BillingClient is already connected")
            else -> {
                // The manager is passed as the connection listener. retryCount is reset after each
                // fresh start.
                manager.billingClient.startConnection(manager)
                manager.retryCount = 0
            }
        }
    }

    override fun onDetachedFromActivity() {
        Log.d(TAG, "VsInAppPurchasePlugin onDetachedFromActivity")
        // The activity reference is cleared before the connection is dropped.
        paymentManager.initBillingClient(null)
        paymentManager.disconnectBillingClient()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Log.d(TAG, "VsInAppPurchasePlugin onDetachedFromActivityForConfigChanges")
        // A configuration change takes the full detach path, so billing disconnects even though
        // the same plugin is reattached shortly after.
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.d(TAG, "VsInAppPurchasePlugin onReattachedToActivityForConfigChanges")
        // Reattaching runs the normal attach path, which reconnects if the client state allows it.
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // This callback only logs; the channel handlers and the manager are left as they are.
        Log.d(TAG, "VsInAppPurchasePlugin onDetachedFromEngine")
    }

    companion object {
        /**
         * Every log call in this class uses this tag.
         */
        private const val TAG = "VB_Payment"
    }
}
