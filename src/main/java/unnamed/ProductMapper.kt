package unnamed

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.PricingPhase
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails

/** Turns the store's product details into the products that Dart shows: one per in-app product, one per subscription offer. */
object ProductMapper {
    fun toProducts(details: ProductDetails): List<Product> {
        val offers = details.subscriptionOfferDetails
        if (details.productType != BillingClient.ProductType.SUBS || offers == null) {
            val price = details.oneTimePurchaseOfferDetails
            return listOf(
                Product(
                    details.productId, ProductType.INAPP, details.title, details.description, null, null, emptyList(),
                    price?.formattedPrice, price?.priceAmountMicros, price?.priceCurrencyCode, null, null,
                )
            )
        }
        return offers.map { offer ->
            // The last phase is the plan's regular price; earlier ones are trials and introductory prices.
            val regular = offer.pricingPhases.pricingPhaseList.lastOrNull()
            Product(
                details.productId, ProductType.SUBS, details.title, details.description, offer.basePlanId, offer.offerId,
                offer.offerTags, regular?.formattedPrice, regular?.priceAmountMicros, regular?.priceCurrencyCode,
                regular?.billingPeriod, findFreeTrialPhase(offer)?.billingPeriod,
            )
        }
    }
}

/** The offer's free phase, if it has one. */
fun findFreeTrialPhase(offer: SubscriptionOfferDetails): PricingPhase? =
    offer.pricingPhases.pricingPhaseList.firstOrNull { it.priceAmountMicros == 0L }
