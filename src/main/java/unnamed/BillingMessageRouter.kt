/*
 * Answers Flutter BasicMessageChannel messages for Play billing, with one router per operation
 * code. Every branch casts the handler back to PlayStorePaymentManager, and all but the
 * environment branch answer through ResultReplyLambda. Purchase, restore, revoke and uncached
 * product lookups hand a deferred action and that reply to queryProductsAsync; the other branches
 * answer directly.
 */
package unnamed

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import com.android.billingclient.api.InAppMessageParams
import io.flutter.plugin.common.BasicMessageChannel
import unnamed.FlutterError

private const val TAG = "VB_Payment"

// Dispatches payment channel messages to the payment manager; [type] selects the operation
class BillingMessageRouter(handler: PlayStorePaymentManager, val type: Int) :
    BasicMessageChannel.MessageHandler<Any?> {
    /**
     * Typed as PaymentEventListener, yet only a PlayStorePaymentManager can be passed in, so the
     * casts in each branch succeed.
     */
    val handler: PaymentEventListener = handler

    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (type) {
            0 -> {//return products
                // A message that is not a list throws ClassCastException here, so the caller gets
                // no reply.
                val arguments = (message as List<Any?>)[0] as List<ProductQuery>
                val pigeonReply = ResultReplyLambda(reply)
                val api = handler as PlayStorePaymentManager
                Log.d(TAG, "getProductDetails: ${arguments.joinToString(",") { PurchaseFieldMapper.QUERY_NAME_MAPPER(it) as String }}")
                if (arguments.isEmpty()) {
                    // An empty query list fails with code 5 instead of reaching the cache or the
                    // store.
                    pigeonReply.invoke(Result.failure(FlutterError(5, "Query is empty")))
                } else {
                    val idList = arguments.map { it.productId }
                    val cacheList = api.productCache
                    // Ids requested but not yet cached, as a set: for ids [a, b, a] and cached
                    // {a}, this gives {b}.
                    val missingIds = idList.subtract(cacheList.keys)
                    if (missingIds.isEmpty()) {//Return when product exists in cache
                        // Keeps cached entries for requested ids only; a duplicated id yields its
                        // entry once.
                        val output = cacheList.filter { idList.contains(it.key) }
                        Log.d(TAG, "Return #${output.size} cached products")
                        // Each cached entry may map to several products, so the lists are
                        // flattened into one.
                        pigeonReply.invoke(Result.success(output.values.map { ProductMapper.toProducts(it) }.flatten()))
                    } else {//get product details
                        Log.d(TAG, "getProductDetails: ${missingIds.joinToString(",")}")
                        // Any miss re-queries every argument, not just the missing ids, and passes
                        // no label.
                        api.queryProductsAsync(null, pigeonReply, ProductQueryFunction(api, arguments, null) as suspend () -> Any?)
                    }
                }
            }
            1 -> {//purchase product
                val arguments = message as List<Any?>
                val input = arguments[0] as StoreOrder
                val pigeonReply = ResultReplyLambda(reply)
                val api = handler as PlayStorePaymentManager
                // Null fields appear as the text null in the tracked string.
                val params = "${input.productId} ${input.planId} ${input.offerId} ${input.productType}"
                api.analytics.track("platform_purchase", params)
                val activity: Activity? = api.activityRef?.get()
                // Without a live activity the purchase never starts and the reply fails with
                // NULL_ACTIVITY.
                if (activity == null) {
                    pigeonReply.invoke(Result.failure(FlutterError(5, "NULL_ACTIVITY")))
                } else {
                    SystemClock.uptimeMillis()
                    Log.d(TAG, "purchase ${input.orderId} enableTrial: ${input.enableTrial}")
                    api.queryProductsAsync(
                        "purchase",
                        pigeonReply,
                        ActivityResumeLambda(api, input, activity)
                    )
                }
            }
            2 -> {//restore purchases
                val pigeonReply = ResultReplyLambda(reply)
                val api = handler as PlayStorePaymentManager
                Log.d(TAG, "platform_restore")
                SystemClock.uptimeMillis()
                api.queryProductsAsync("restore", pigeonReply, FetchListAction(api))
            }
            3 -> {//show Play Store in-app messages
                val pigeonReply = ResultReplyLambda(reply)
                val api = handler as PlayStorePaymentManager
                // Errors from building the params or showing messages become a failure reply
                // rather than escaping onMessage.
                try {
                    val activity: Activity? = api.activityRef?.get()
                    if (activity == null) {
                        pigeonReply.invoke(Result.failure(FlutterError(5, "NULL_ACTIVITY")))
                    } else {
                        // Built with selector 3 and the reply, then passed as the listener for
                        // showInAppMessages.
                        val combinedListener = PurchaseCallbackAdapter(3, pigeonReply)
                        val inAppMessageParams = InAppMessageParams.newBuilder().addInAppMessageCategoryToShow(2).build()
                        api.billingClient.showInAppMessages(activity, inAppMessageParams, combinedListener)
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "showInAppMessage error: $e")
                    pigeonReply.invoke(Result.failure(e))
                }
            }
            4 -> {//revoke
                val pigeonReply = ResultReplyLambda(reply)
                val api = handler as PlayStorePaymentManager
                Log.d(TAG, "revoke")
                api.queryProductsAsync("revoke", pigeonReply, SuspendingResultLambda(api))
            }
            5-> {//set environment
                val arguments = message as List<Any?>
                val environment = arguments[0] as String
                // Replies listOf(null) on success; any Throwable becomes an error list from
                // describeThrowable, and one reply is sent either way.
                val wrapped: List<Any?> = try {
                    val api = handler as PlayStorePaymentManager
                    api.environment = environment
                    listOf(null)
                } catch (exception: Throwable) {
                    describeThrowable(exception)
                }
                reply.reply(wrapped)
            }
            else -> {//return and clear the logged events
                val pigeonReply = ResultReplyLambda(reply)
                val api = handler as PlayStorePaymentManager
                val events = api.analytics.events
                val output: List<Any?>
                // Copy and clear happen as one step for code that also locks the list; output is a
                // copy, so clearing leaves it intact.
                synchronized(events) {
                    output = events.toList()
                    events.clear()
                }
                pigeonReply.invoke(Result.success(output))
            }
        }
    }
}
