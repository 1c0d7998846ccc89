// Stand-in for Google Play Billing's BillingClient: connects, lists the products that a run gives it (StandInPlayStore), answers every purchase unpaid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    private val main = Handler(Looper.getMainLooper())

    var connectionState: Int = ConnectionState.DISCONNECTED
        private set

    fun startConnection(stateListener: BillingClientStateListener) {
        connectionState = ConnectionState.CONNECTING
        main.post {
            connectionState = ConnectionState.CONNECTED
            // Setup always reports OK, where the library can report errors such as
            // BILLING_UNAVAILABLE.
            stateListener.onBillingSetupFinished(StandInPlayStore.ok())
        }
    }

    fun endConnection() {
        connectionState = ConnectionState.CLOSED
    }

    /**
     * Every feature reads as supported, whatever is asked.
     */
    fun isFeatureSupported(feature: String): BillingResult = StandInPlayStore.ok()

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val wanted = params.productList.map { it.productId to it.productType }
        val found = StandInPlayStore.products().filter { (it.productId to it.productType) in wanted }
        main.post { listener.onProductDetailsResponse(StandInPlayStore.ok(), found) }
    }

    /** Every purchase comes back unpaid: a pending purchase that the store never owns. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val details = params.productDetailsParamsList.first().productDetails
        val pending = StandInPlayStore.purchase(details.productId, details.productType, Purchase.PurchaseState.PENDING)
        main.post { listener?.onPurchasesUpdated(StandInPlayStore.ok(), listOf(pending)) }
        return StandInPlayStore.ok()
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val owned = StandInPlayStore.owned(params.productType)
        main.post { listener.onQueryPurchasesResponse(StandInPlayStore.ok(), owned) }
    }

    fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) {
        val records = StandInPlayStore.history(params.productType)
        main.post { listener.onPurchaseHistoryResponse(StandInPlayStore.ok(), records) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val result = StandInPlayStore.acknowledge(params.purchaseToken)
        main.post { listener.onAcknowledgePurchaseResponse(result) }
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val result = StandInPlayStore.consume(params.purchaseToken)
        main.post { listener.onConsumeResponse(result, params.purchaseToken) }
    }

    fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener): BillingResult {
        // Never shows a message, where the library may show one and report
        // SUBSCRIPTION_STATUS_UPDATED.
        main.post { listener.onInAppMessageResponse(InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null)) }
        return StandInPlayStore.ok()
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases(params: PendingPurchasesParams) = apply {}
        /**
         * Builds without pending purchases enabled or a listener set, where the library's build
         * throws IllegalArgumentException.
         */
        fun build() = BillingClient(listener)
    }

    object ConnectionState {
        const val DISCONNECTED = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
        const val CLOSED = 3
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}

fun interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    /**
     * Given a default body here, where the library's interface leaves it abstract.
     */
    fun onBillingServiceDisconnected() {}
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(billingResult: BillingResult, records: List<PurchaseHistoryRecord>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

fun interface InAppMessageResponseListener {
    fun onInAppMessageResponse(result: InAppMessageResult)
}

class BillingResult(val responseCode: Int, val debugMessage: String) {
    override fun toString() = "Response Code: $responseCode, Debug Message: $debugMessage"
}

class InAppMessageResult(val responseCode: Int, val purchaseToken: String?) {
    object InAppMessageResponseCode {
        const val NO_ACTION_NEEDED = 0
    }
}
