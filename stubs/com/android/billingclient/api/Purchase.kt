// Stand-in for Google Play Billing's Purchase and PurchaseHistoryRecord (JSON records made by StandInPlayStore) and billing-ktx's result holders.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    val orderId: String? get() = json.optString("orderId").ifEmpty { null }
    /**
     * Only the single productId key is read, so a record carrying a productIds array throws here;
     * the library reads productIds when present and falls back to productId.
     */
    val products: List<String> get() = listOf(json.getString("productId"))
    /**
     * The stored number is returned unchanged, whereas the library maps Play's raw state 4 to
     * PENDING and any other value to PURCHASED.
     */
    val purchaseState: Int get() = json.getInt("purchaseState")
    val purchaseToken: String get() = json.getString("purchaseToken")
    val purchaseTime: Long get() = json.optLong("purchaseTime")
    val quantity: Int get() = json.optInt("quantity", 1)
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged", true)

    val accountIdentifiers: AccountIdentifiers?
        get() = json.optString("obfuscatedAccountId").ifEmpty { null }?.let {
            AccountIdentifiers(it, json.optString("obfuscatedProfileId").ifEmpty { null })
        }

    override fun toString() = "Purchase. Json: $originalJson"

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class AccountIdentifiers(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)

class PurchaseHistoryRecord(val originalJson: String, val signature: String) {
    override fun toString() = "PurchaseHistoryRecord. Json: $originalJson"
}

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

data class PurchaseHistoryResult(val billingResult: BillingResult, val purchaseHistoryRecordList: List<PurchaseHistoryRecord>?)

data class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)
