/*
 * Turns the billing client's purchase and purchase-history query callbacks into one answer for a
 * coroutine that awaits the deferred, pairing each response code with its list.
 */
package unnamed

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchaseHistoryResult
import com.android.billingclient.api.PurchasesResponseListener
import kotlinx.coroutines.CompletableDeferred

/** Completes the deferred with a purchases or purchase-history query's answer. */
@Suppress("UNCHECKED_CAST")
class QueryCallback(private val deferred: CompletableDeferred<*>) : PurchasesResponseListener, PurchaseHistoryResponseListener {
    /**
     * The caller must have created the deferred for PurchasesResult. If it is already complete,
     * complete returns false and this answer is dropped.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        (deferred as CompletableDeferred<PurchasesResult>).complete(PurchasesResult(billingResult, purchases))
    }

    /**
     * The records list can be null and is passed on unchanged, so whoever awaits the result must
     * handle a null list.
     */
    override fun onPurchaseHistoryResponse(billingResult: BillingResult, records: List<PurchaseHistoryRecord>?) {
        (deferred as CompletableDeferred<PurchaseHistoryResult>).complete(PurchaseHistoryResult(billingResult, records))
    }
}
