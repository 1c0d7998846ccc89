// Stand-in for Google Play Billing's ProductDetails, read from the catalogue JSON that a run gives StandInPlayStore.
package com.android.billingclient.api

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each property reads the JSON again on every access, so a missing required key throws
 * JSONException only when it is read, and each read gives new offer objects; Play Billing's
 * ProductDetails parses its JSON once when it is built.
 */
class ProductDetails(private val json: JSONObject) {
    val productId: String get() = json.getString("productId")
    val productType: String get() = json.getString("type")
    val title: String get() = json.optString("title")
    val name: String get() = json.optString("name")
    val description: String get() = json.optString("description")

    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?
        get() = json.optJSONObject("oneTimePurchaseOfferDetails")?.let { OneTimePurchaseOfferDetails(it) }

    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?
        get() = json.optJSONArray("subscriptionOfferDetails")?.let { offers ->
            (0 until offers.length()).map { SubscriptionOfferDetails(offers.getJSONObject(it)) }
        }

    override fun toString() = "ProductDetails{jsonString='$json'}"

    class OneTimePurchaseOfferDetails(private val json: JSONObject) {
        val formattedPrice: String get() = json.getString("formattedPrice")
        val priceAmountMicros: Long get() = json.getLong("priceAmountMicros")
        val priceCurrencyCode: String get() = json.getString("priceCurrencyCode")
    }

    class SubscriptionOfferDetails(private val json: JSONObject) {
        val basePlanId: String get() = json.getString("basePlanId")
        val offerId: String? get() = json.optString("offerId").ifEmpty { null }
        val offerToken: String get() = json.getString("offerToken")
        val offerTags: List<String> get() = json.optJSONArray("offerTags").strings()
        val pricingPhases: PricingPhases get() = PricingPhases(json.optJSONArray("pricingPhases") ?: JSONArray())
    }

    class PricingPhases(private val json: JSONArray) {
        val pricingPhaseList: List<PricingPhase> get() = (0 until json.length()).map { PricingPhase(json.getJSONObject(it)) }
    }

    class PricingPhase(private val json: JSONObject) {
        val formattedPrice: String get() = json.getString("formattedPrice")
        val priceAmountMicros: Long get() = json.getLong("priceAmountMicros")
        val priceCurrencyCode: String get() = json.getString("priceCurrencyCode")
        val billingPeriod: String get() = json.getString("billingPeriod")
        val billingCycleCount: Int get() = json.optInt("billingCycleCount")
    }
}

private fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else (0 until length()).map { getString(it) }
