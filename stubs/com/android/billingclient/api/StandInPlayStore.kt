// Stand-in for the Play Store behind the billing stand-in: the catalogue that a run gives it (setProducts, or the JSON file named by -Dbilling.products), and the purchases it owns, which only a test's own grantPurchase adds.
package com.android.billingclient.api

import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object StandInPlayStore {
    private var catalogue: String? = null
    private val owned = ArrayList<JSONObject>()
    private val history = ArrayList<JSONObject>()

    @Synchronized
    fun setProducts(json: String) {
        catalogue = json
    }

    /** Only a test's own call makes the store own a paid purchase. */
    @Synchronized
    fun grantPurchase(productId: String, productType: String): Purchase {
        val record = record(productId, productType, Purchase.PurchaseState.PURCHASED).put("acknowledged", false)
        owned += record
        history += record
        // The signature is empty, unlike purchases from the Play Store, which come signed.
        return Purchase(record.toString(), "")
    }

    @Synchronized
    fun reset() {
        catalogue = null
        owned.clear()
        history.clear()
    }

    @Synchronized
    fun products(): List<ProductDetails> {
        val json = catalogue ?: System.getProperty("billing.products")?.let { File(it).readText() } ?: "[]"
        val array = JSONArray(json)
        return (0 until array.length()).map { ProductDetails(array.getJSONObject(it)) }
    }

    internal fun ok() = BillingResult(BillingClient.BillingResponseCode.OK, "")

    internal fun purchase(productId: String, productType: String, state: Int) =
        Purchase(record(productId, productType, state).toString(), "")

    @Synchronized
    internal fun owned(productType: String) =
        owned.filter { it.getString("type") == productType }.map { Purchase(it.toString(), "") }

    @Synchronized
    internal fun history(productType: String) =
        history.filter { it.getString("type") == productType }.map { PurchaseHistoryRecord(it.toString(), "") }

    @Synchronized
    internal fun acknowledge(token: String): BillingResult {
        val record = owned.find { it.getString("purchaseToken") == token } ?: return notOwned()
        record.put("acknowledged", true)
        return ok()
    }

    @Synchronized
    internal fun consume(token: String): BillingResult =
        if (owned.removeAll { it.getString("purchaseToken") == token }) ok() else notOwned()

    private fun notOwned() = BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")

    private fun record(productId: String, productType: String, state: Int) = JSONObject()
        .put("orderId", if (state == Purchase.PurchaseState.PURCHASED) "GPA.${UUID.randomUUID()}" else "")
        .put("productId", productId)
        .put("type", productType)
        .put("purchaseTime", System.currentTimeMillis())
        .put("purchaseState", state)
        .put("purchaseToken", UUID.randomUUID().toString())
        .put("quantity", 1)
}
