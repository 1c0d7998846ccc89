/*
 * Drives Google Play Billing purchases, purchase lookups and consumption, and reports failures as
 * FlutterError codes. The constructor checks Google Play services and may set errorCode, which
 * later makes queryProductsAsync fail at once. initBillingClient must run before any method that
 * touches billingClient. This object is also the connection listener, so onBillingSetupFinished
 * runs the feature check and the reconnect retries. A purchase goes from purchaseProduct through
 * fetchProductDetails (which also fills productCache), offer-token choice and a query of existing
 * subscriptions, then analytics.startBilling, handlePurchases and validatePurchase; process
 * lifecycle callbacks toggle inForeground, which gates retries.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResult
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.gms.common.GoogleApiAvailability
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.FlutterError

class PlayStorePaymentManager(context: Context) : BillingClientStateListener, PaymentEventListener, DefaultLifecycleObserver {
    /**
     * Assigned only by initBillingClient when it gets a non-null activity; any billing call before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient
    var activityRef: WeakReference<Activity>? = null
    /**
     * Only incremented by this class, in onBillingSetupFinished, so unless reset from outside at
     * most three reconnect attempts happen over the object's lifetime, and a successful setup does
     * not reset it.
     */
    var retryCount = 0
    private var isRetryEnabled = false
    val analytics = PaymentAnalyticsTracker()
    /**
     * One chosen ProductDetails per product id, written by fetchProductDetails from the IO
     * dispatcher; purchaseProduct only reads it to warn, so the concurrent map lets writes and
     * reads come from different threads.
     */
    val productCache: MutableMap<String, ProductDetails> = ConcurrentHashMap()
    /**
     * Starts true, so retries are allowed before the first lifecycle callback arrives.
     */
    private var inForeground = true
    /**
     * Passed unchanged to analytics.startBilling.
     */
    var environment: String = "production"
    /**
     * Nonzero means the store cannot be used: 2 from the Play services check at construction, -2
     * when the feature check fails after setup; queryProductsAsync sends it back as the failure
     * code string.
     */
    private var errorCode = 0

    init {
        Log.d("VB_Payment", "initialize PlayStorePaymentManager")

        val playServices = GoogleApiAvailability.getInstance()
        val playServiceAvailability = playServices.isGooglePlayServicesAvailable(context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE)
        val playVersion = playServices.getApkVersion(context)
        // Any nonzero availability is tracked, but only a result that is not user-resolvable or
        // equals 9, 1 or 3 marks the manager unusable; other nonzero results leave errorCode at 0.
        if (playServiceAvailability != 0) {
            analytics.track("init_fail", "code: $playServiceAvailability, version: $playVersion")
            if (playServices.isUserResolvableError(playServiceAvailability)
                    .not() || playServiceAvailability == 9 || playServiceAvailability == 1
                    || playServiceAvailability == 3
            ) {

                errorCode = 2
            }

        } else {
            Log.d("VB_Payment", "play version: $playVersion")
        }
    }

    /**
     * Throws FlutterError(4) when no details or offer token can be found, returns CANCELLED when
     * billing fails with code "1", and otherwise returns what handlePurchases builds from the
     * purchases startBilling returns.
     */
    suspend fun purchaseProduct(order: StoreOrder, activity: Activity): PurchaseResult {

        Log.d("VB_Payment", "purchaseProduct: ${order.productId} offerId: ${order.offerId}")
        if (productCache[order.productId] == null) {
            Log.w(
                "VB_Payment",
                "${order.productId} not found in the cache. The client made a purchase without query product first"
            )
        }


        // Fresh details are queried instead of reading productCache; a null productType throws
        // NullPointerException here.
        val queries = listOf(ProductQuery(order.productId, order.productType!!))
        // The result map holds a list per requested id; an id missing from the map ends the
        // purchase with FlutterError(4).
        val product = fetchProductDetails(queries)[order.productId] ?: throw FlutterError(4, null)

        val targetProductId = order.productId!!
        Log.d("VB_Payment", "createOrder #${product.size}")
        product.forEach {
            Log.d("VB_Payment", "${it.productId}: $it")
        }

        // Keeps only entries whose own productId matches the order, so a list returned under the
        // id but holding other products still fails below.
        val subscriptions = product.filter { pDetail ->
            pDetail.productId == targetProductId
        }
        Log.d("VB_Payment", "createOrder from: $subscriptions")


        val productDetails = if (subscriptions.isEmpty()) {
            Log.e("VB_Payment", "Unable to find product to purchase")
            analytics.track("purchase_error", "empty subscriptions")
            null
        } else {
            // Let's just choose the first one
            subscriptions.first()
        } ?: throw FlutterError(4, null)


        var offerToken: String? = null
        // In-app products skip this block, keep offerToken null and are never checked for it.
        if (order.productType == ProductType.SUBS) {

            // Offers of the ordered base plan; subscriptionOffers additionally drops
            // promotion-tagged offers, which only an explicit offerId can select.
            val plans = (productDetails.subscriptionOfferDetails ?: emptyList()).filter { planOffer ->
                planOffer.basePlanId == order.planId
            }
            val subscriptionOffers = plans.filterNot {
                it.offerTags.contains("promotion")
            }

            // With no offers for the plan, offerToken stays null and the check after this block
            // throws.
            if (plans.isEmpty()) {
                analytics.track("purchase_error", "empty plans")
            } else {

                // Example with plan offers [A tagged promotion, B with null offerId, C tagged
                // free-trial-default]: offerId "X" not found gives A, since the fallback is the
                // first of all plan offers; enableTrial true gives C; otherwise B. If the chosen
                // search finds nothing, the first non-promotion offer is used, and if every offer
                // is a promotion the token stays null.
                val targetOfferId = order.offerId
                var subscriptionOfferDetails: SubscriptionOfferDetails? = null

                // Choose the offer by the rule and adjust if necessary
                if (targetOfferId != null) {
                    // Use the specified offer
                    subscriptionOfferDetails = plans.find { it.offerId == targetOfferId }
                    if (subscriptionOfferDetails == null) {
                        // The specified offer was not found in the list
                        analytics.track("purchase_error", "unable to find offer: $targetOfferId")
                        // Use the default offer
                        subscriptionOfferDetails = plans.first()
                    }
                } else if (order.enableTrial == true) {
                    // Filter the list of offers for trial offers
                    subscriptionOfferDetails =
                        subscriptionOffers.find { it.offerTags.contains("free-trial-default") }
                } else {
                    // Filter the list for the default offer
                    subscriptionOfferDetails = subscriptionOffers.find {
                        // A null offerId marks the plain base plan with no offer applied.
                        it.offerId == null
                    }
                }
                // Fallback to use the default offer
                subscriptionOfferDetails = subscriptionOfferDetails ?: subscriptionOffers.firstOrNull()

                offerToken = subscriptionOfferDetails?.offerToken
            }
            // Reached only for subscriptions; a null token here aborts before billing starts.
            offerToken ?: throw FlutterError(4, null)
        }

        // Trigger purchase
        analytics.track(
            "make_payment",
            productDetails.toString()
        )

        // A failed subscription query is tracked and treated as no subscriptions, so the purchase
        // still goes ahead as a new one.
        val purchases = try {
            queryPurchases("subs")
        } catch (e: FlutterError) {
            analytics.track("upgrade_error", e.message.toString())
            emptyList<PurchaseRecord>()
        }

        // Prefers a record that carries both a token and an account id, else takes any first
        // record.
        val oldSubRecord = purchases.firstOrNull {
            it.purchaseToken != null && (it.obfuscatedAccountId != null)
        } ?: purchases.firstOrNull()

        if (purchases.isNotEmpty()) {
            analytics.track("upgrade", "T:${purchases.joinToString(separator = "\n") { rec -> rec.toString() }}")
        }

        // Reuses the old subscription's account id so both purchases share it; with none, builds
        // "v2:" plus displayUid, so displayUid 42 gives "v2:42".
        val accountIdentifiers =
            oldSubRecord?.obfuscatedAccountId
                ?: "v2:${order.displayUid}"


        // An upgrade without an old token is only tracked; the token passed below is then null, so
        // billing runs as a plain purchase.
        if (order.enableUpgrade == true && oldSubRecord?.purchaseToken == null) {
            analytics.track("upgrade_error", "Missing purchaseToken")
        }

        return try {
            val purchaseList: List<Purchase> = analytics.startBilling(
                billingClient,
                accountIdentifiers, productDetails, offerToken, activity,
                oldSubRecord?.purchaseToken.takeIf {
                    // The old token is passed only when enableUpgrade is true and a record was
                    // found; otherwise takeIf yields null.
                    order.enableUpgrade == true && oldSubRecord != null
                },
                order.productType, environment
            )

            handlePurchases(purchaseList, order)
        } catch (e: FlutterError) {
            // The code is compared as the string "1"; every other FlutterError from billing or
            // handlePurchases is rethrown to the caller.
            if (e.code == "1") {
                PurchaseResult(PurchaseStatus.CANCELLED)
            } else {
                throw e
            }
        }

    }


    /**
     * Runs the two queries one after the other, so a failure in either propagates and the list
     * holds in-app records before subscriptions.
     */
    suspend fun queryAllProducts(): List<PurchaseRecord> {

        val inAppProducts =
            queryPurchases("inapp")
        val subscriptions =
            queryPurchases("subs")

        return inAppProducts + subscriptions
    }

    /**
     * Consumes only the first in-app purchase, which lets a one-time product be bought again;
     * returns the consume BillingResult without checking it. With no in-app purchases,
     * queryPurchases still looks up subscription history before this throws FlutterError(8).
     */
    suspend fun revokePurchase(): BillingResult {
        val purchase = queryPurchases("inapp").firstOrNull()

        return if (purchase == null) {
            throw FlutterError(8, null)
        } else {
            Log.d("VB_Payment", "revoke purchase: ${purchase.productId}")

            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken!!)
                .build()
            // Bridges the consume callback into this coroutine; await suspends until the callback
            // completes the deferred.
            val consumeDeferred = CompletableDeferred<ConsumeResult>()
            billingClient.consumeAsync(consumeParams) { billingResult, purchaseToken ->
                consumeDeferred.complete(ConsumeResult(billingResult, purchaseToken))
            }
            val consumeResult = consumeDeferred.await()

            Log.d("VB_Payment", "revoke result: ${consumeResult.billingResult}")
            consumeResult.billingResult
        }
    }

    /**
     * Registered on ProcessLifecycleOwner in initBillingClient, so these follow the whole app
     * process rather than a single activity.
     */
    override fun onStop(owner: LifecycleOwner) {
        inForeground = false
    }

    override fun onStart(owner: LifecycleOwner) {
        inForeground = true
    }

    /**
     * Acts only when connected; in any other state it just logs and keeps observing the lifecycle.
     */
    fun disconnectBillingClient() {

        val state = billingClient.connectionState
        Log.d("VB_Payment", "Disconnect Billing Client ($state)")

        // 2: the client is connected
        if (state == 2) {
            // Connection exists so disconnect to stop connection handling
            billingClient.endConnection()
            // Invoked by hand so the disconnect is logged the same way as a listener callback.
            onBillingServiceDisconnected()

            ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        }
    }

    /**
     * An empty list throws FlutterError(8); with several purchases all are tracked but only the
     * first is used. PURCHASED goes to validatePurchase, PENDING returns a PENDING result, and any
     * other state throws FlutterError(5).
     */
    private suspend fun handlePurchases(purchases: List<Purchase>, order: StoreOrder): PurchaseResult {
        val restorePassed = purchases.isEmpty()
        if (restorePassed) {
            analytics.track("purchase_error", "empty purchases")
            throw FlutterError(8, null)
        }

        if (purchases.size > 1) {
            // Just in case if we have multiple purchases
            analytics.track("purchase_error", "multiple purchases: ${purchases.joinToString { it.originalJson }}")
        }

        val purchase = purchases.first()
        analytics.track("purchase_result", purchase.originalJson)


        val purchaseState = purchase.purchaseState
        when (purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // order.orderId must be non-null or this throws NullPointerException; it is only
                // logged downstream.
                return validatePurchase(purchase, order.orderId!!)
            }

            Purchase.PurchaseState.PENDING -> {
                // An empty Play orderId is turned into null rather than passed on as an empty
                // string.
                return PurchaseResult(
                    PurchaseStatus.PENDING,
                    purchase.orderId?.takeIf { it.isEmpty().not() },
                    purchase.purchaseToken,
                    purchaseTime = purchase.purchaseTime,
                )
            }

            else -> {
                Log.e("VB_Payment", "Unexpected purchaseState: $purchaseState")
                throw FlutterError(5, null)
            }
        }

    }

    /**
     * Reports failure through result without launching anything when errorCode is set or the
     * client is not connected (code "-1"); otherwise BillingRequestRunner is given the callbacks
     * and does the work.
     */
    fun queryProductsAsync(productType: String?, result: (Result<Any?>) -> Unit, callbackToJS: suspend () -> Any?) {

        if (errorCode != 0) {
            result(Result.failure(FlutterError(errorCode.toString(), null, null)))
            return
        }
        // We want to work with the connected client, so check first
        if (billingClient.connectionState != 2) {
            result(
                Result.failure(
                    FlutterError("-1", null, null)
                )
            )
            return
        }

        // Each call gets its own scope with a SupervisorJob on the main dispatcher, so one failing
        // request does not cancel the others.
        CoroutineScope(SupervisorJob()).launch(Dispatchers.Main) {
            BillingRequestRunner(this@PlayStorePaymentManager, result, callbackToJS, productType)()
        }
    }

    /**
     * Runs ProductDetailsLambda on the IO dispatcher and returns its full map unchanged; as a side
     * effect it stores one default ProductDetails per id in productCache.
     */
    suspend fun fetchProductDetails(products: List<ProductQuery>): Map<String, List<ProductDetails>> {
        val productDetailsByProductId = withContext(Dispatchers.IO) {
            ProductDetailsLambda(this@PlayStorePaymentManager, products)()
        }
        val defaultDetails = mutableMapOf<String, ProductDetails>()

        productDetailsByProductId.forEach { (productId, productDetails) ->
            if (productDetails.isEmpty()) {
                Log.d("VB_Payment", "Empty products for $productId")
                return@forEach
            }

            // Default product
            var defaultProduct = productDetails.first()
            Log.d("VB_Payment", "defaultProduct for $productId: #$defaultProduct")

            // The first product that has a trial offer becomes the default one
            run findTrial@{
                productDetails.forEach { pd ->
                    pd.subscriptionOfferDetails?.forEach { offer ->
                        if (findFreeTrialPhase(offer) != null) {
                            Log.d("VB_Payment", "Find trial offer")
                            Log.d("VB_Payment", "overwrite defaultProduct $productId: #$defaultProduct")
                            defaultProduct = pd
                            return@findTrial
                        }
                    }
                }
            }
            defaultDetails[productId] = defaultProduct
            Log.d("VB_Payment", "write cache for $productId: #${defaultDetails.size}")
        }

        // Merges into the cache, so ids not in this query keep their earlier entries.
        productCache.putAll(defaultDetails)
        Log.d("VB_Payment", "productCache cache: #${productCache.size}")

        return productDetailsByProductId
    }

    /**
     * A null type throws IllegalArgumentException and any nonzero response code throws a
     * FlutterError built from the BillingResult. Each purchase becomes a PurchaseRecord under its
     * first product id; purchases without one are only tracked.
     */
    private suspend fun queryPurchases(type: String?): List<PurchaseRecord> {

        val params = QueryPurchasesParams.newBuilder()
            .setProductType(type ?: throw IllegalArgumentException("Product type must be set"))
            .build()

        analytics.track("query_purchase", null)

        // Bridges queryPurchasesAsync into this coroutine through the deferred that the callback
        // completes.
        val consumeDeferred = CompletableDeferred<PurchasesResult>()
        val consumeListener = QueryCallback(consumeDeferred)
        billingClient.queryPurchasesAsync(params, consumeListener)
        val consumeResult = consumeDeferred.await()

        if (consumeResult.billingResult.responseCode != 0) {
            val emptyResultException = FlutterError(
                consumeResult.billingResult
            )


            throw emptyResultException
        } else {
            val ret = arrayListOf<PurchaseRecord>()
            if (consumeResult.purchasesList.isNotEmpty()) {

                consumeResult.purchasesList.forEach { purchase ->
                    analytics.track("query_result", purchase.toString())

                    val productId = purchase.products.firstOrNull()

                    if (productId.isNullOrEmpty()) {
                        analytics.track("invalid_purchase", purchase.toString())
                    } else {
                        val purchaseToken = purchase.purchaseToken
                        val accountId = purchase.accountIdentifiers?.obfuscatedAccountId
                        val accountPart = purchase.accountIdentifiers?.obfuscatedProfileId
                        // Takes the second comma-separated field of the profile id: "a,b,c" gives
                        // "b", while a value without a comma or missing identifiers gives an empty
                        // string.
                        val profileOrder = accountPart?.split(",")?.getOrNull(1) ?: ""

                        ret += PurchaseRecord(
                            productId,
                            purchaseToken,
                            profileOrder,
                            accountId
                        )
                    }
                }
            } else {
                // Let's search the subscription history
                val queryParams = QueryPurchaseHistoryParams.newBuilder()
                    .setProductType("subs")
                    .build()

                // The history lookup always asks for subscriptions, whatever type was requested,
                // and is only tracked; its records are never added to the returned list, which
                // stays empty.
                val historyDeferred = CompletableDeferred<PurchaseHistoryResult>()
                val historyListener = QueryCallback(historyDeferred)
                billingClient.queryPurchaseHistoryAsync(queryParams, historyListener)
                val historyResult = historyDeferred.await()

                val historyRecords = historyResult.purchaseHistoryRecordList
                if (!historyRecords.isNullOrEmpty()) {
                    analytics.track("history_result", historyRecords.joinToString { purchaseHistoryRecord -> purchaseHistoryRecord.toString() })
                } else {
                    analytics.track("history_result", "empty")
                }
            }
            return ret
        }
    }

    /**
     * With an activity it keeps a weak reference, starts observing the process lifecycle and
     * builds a new client but does not connect it. With null it only clears activityRef and leaves
     * any earlier billingClient in place.
     */
    fun initBillingClient(activity: Activity?) {
        if (activity != null) {
            activityRef = WeakReference(activity)

            ProcessLifecycleOwner.get().lifecycle.addObserver(this)

            val builder: BillingClient.Builder = BillingClient.newBuilder(activity)
            // analytics receives purchase updates from this client.
            builder.setListener(analytics)

            val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            pendingPurchasesParams.enableOneTimeProducts()
            // Pending purchases must be enabled for one-time products, so PENDING states can reach
            // handlePurchases.
            builder.enablePendingPurchases(pendingPurchasesParams.build())

            billingClient = builder.build()

        } else {
            activityRef = null
        }
    }

    private fun trackEvent(event: String) {
        analytics.track(event, null)
    }

    /**
     * Acknowledges the purchase if Play has not recorded an acknowledgement yet; a failed
     * acknowledgement is only tracked, and the result is SUCCESS either way. orderId is used only
     * for logging.
     */
    private suspend fun validatePurchase(purchase: Purchase, orderId: String): PurchaseResult {

        Log.d("VB_Payment", "validatePurchase: $orderId")

        if (purchase.isAcknowledged) {
            // It was acknowledged before, so we're all set
            analytics.track("already_acknowledged", null)
        } else {
            // Acknowledge this purchase if it wasn't done before on the client side
            val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken
                    ?: throw IllegalArgumentException("Purchase token must be set"))
                .build()

            val acknowledgeDeferred = CompletableDeferred<BillingResult>()

            // The callback completes the deferred and the following await suspends until then, so
            // the result is known before returning.
            billingClient.acknowledgePurchase(acknowledgeParams) { acknowledgeDeferred.complete(it) }

            val acknowledgeResult = acknowledgeDeferred.await()

            if (acknowledgeResult.responseCode == 0) {
                trackEvent("client_acknowledged")
            } else {
                analytics.track("client_acknowledged_fail", acknowledgeResult.debugMessage)
            }
        }

        // Quantity is widened to Long; as in the pending case an empty Play orderId becomes null.
        return PurchaseResult(
            PurchaseStatus.SUCCESS,
            purchase.orderId?.takeIf { it.isEmpty().not() },
            purchase.purchaseToken,
            purchase.quantity.toLong(),
            purchaseTime = purchase.purchaseTime,
        )
    }

    /**
     * Only logs; also called directly by disconnectBillingClient.
     */
    override fun onBillingServiceDisconnected() {
        Log.d("VB_Payment", "onBillingServiceDisconnected ${billingClient.connectionState}")
    }

    /**
     * Code 5 is tracked and never retried. On 0 the client is checked for feature "fff", and
     * lacking it sets errorCode to -2 and disconnects.
     */
    override fun onBillingSetupFinished(it: BillingResult) {
        Log.d("VB_Payment", "onBillingSetupFinished ${billingClient.connectionState}")
        when (it.responseCode) {
            5 ->
                // Stop any attempts to connect to the store
                analytics.track("connect_fail", it.toString())

            0 -> {
                val featureResult = billingClient.isFeatureSupported("fff")

                if (featureResult.responseCode != 0) {

                    errorCode = -2
                    analytics.track("feature_not_supported", featureResult.toString())
                    disconnectBillingClient()
                }
            }

            else -> {
                // Code -1 is not tracked as a failure but is still retried below.
                if (it.responseCode != -1) {
                    analytics.track("connect_fail", it.toString())
                }

                if (!inForeground) {
                    analytics.track("connect_in_background", null)
                }


                // Retries only in the foreground, at most three times: retryCount 0 reconnects at
                // once, 1 sleeps 1000 shl 1 = 2000 ms, 2 sleeps 4000 ms, and at 3 it gives up. The
                // sleep blocks the thread this callback runs on.
                if (inForeground && retryCount < 3) {
                    // Try again and establish connection if it still looks possible
                    if (retryCount > 0) {
                        // If it's not a first retry then increase delay between retries
                        Thread.sleep(1000L shl retryCount)
                    }
                    retryCount++
                    Log.d("VB_Payment", "BillingClient connecting #$retryCount")
                    // Passes this object as listener, so the outcome comes back into this method.
                    billingClient.startConnection(this)

                } else {
                    Log.d("VB_Payment", "Reaching maximum retry. Abort connection")
                }
            }
        }


    }
}
