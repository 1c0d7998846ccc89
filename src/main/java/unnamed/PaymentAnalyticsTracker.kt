package unnamed

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.coroutines.CompletableDeferred

/**
 * Keeps the payment log that getLogs hands to Dart, and runs the store's purchase flow: it is the
 * billing client's purchase listener, so the result of a launched flow comes back here.
 */
class PaymentAnalyticsTracker : PurchasesUpdatedListener {
    val events: MutableList<PaymentLog> = ArrayList()
    private var pendingFlow: CompletableDeferred<Pair<BillingResult, List<Purchase>>>? = null

    fun track(state: String, message: String?) {
        Log.d("VB_Payment", "$state: $message")
        synchronized(events) {
            events += PaymentLog(System.currentTimeMillis(), state, message)
        }
    }

    /** Launches the purchase flow and waits for its purchases; a failed launch or result throws with its response code. */
    suspend fun startBilling(
        client: BillingClient,
        accountId: String,
        productDetails: ProductDetails,
        offerToken: String?,
        activity: Activity,
        oldPurchaseToken: String?,
        productType: ProductType?,
        environment: String,
    ): List<Purchase> {
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
        offerToken?.let { product.setOfferToken(it) }
        val flow = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(product.build()))
            .setObfuscatedAccountId(accountId)
        oldPurchaseToken?.let {
            flow.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(it).build())
        }
        val result = CompletableDeferred<Pair<BillingResult, List<Purchase>>>()
        pendingFlow = result
        track("launch_billing", "$productType $offerToken $environment")
        val launch = client.launchBillingFlow(activity, flow.build())
        if (launch.responseCode != 0) throw FlutterError(launch)
        val (billingResult, purchases) = result.await()
        if (billingResult.responseCode != 0) throw FlutterError(billingResult)
        return purchases
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        track("purchase_updated", billingResult.toString())
        pendingFlow?.complete(billingResult to purchases.orEmpty())
        pendingFlow = null
    }
}
