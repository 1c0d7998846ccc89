/*
 * Fetches store product details for Dart. ProductDetailsLambda calls queryProductPurchases once
 * per query, one after another, and keys each result list by product id. queryProductPurchases
 * builds a one-product request and turns the billing client's callback into a suspending wait. It
 * throws FlutterError on an empty id or a non-zero response code.
 */
package unnamed

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.QueryProductDetailsParams
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import unnamed.FlutterError

/** Queries the store for each product, keyed by product id. */
class ProductDetailsLambda(
    private val owner: PlayStorePaymentManager,
    private val products: List<ProductQuery>,
) : suspend () -> Map<String, List<ProductDetails>> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(): Map<String, List<ProductDetails>> = products.associate {
        // The !! operators throw if a query lacks its id or type; if an id repeats, associate
        // keeps the last query's details.
        it.productId!! to queryProductPurchases(owner.billingClient, it.productId, it.productType!!) as List<ProductDetails>
    }
}

suspend fun queryProductPurchases(client: BillingClient, productID: String, type: ProductType): List<Any?> {
    if (productID.length == 0) {
        throw FlutterError(5, "productID is empty")
    }
    val params = QueryProductDetailsParams.Product.newBuilder()
    params.setProductId(productID)
    // The enum name, lowercased, is the store's type string; for example, SUBS becomes "subs".
    val lowerCase = type.name.lowercase(Locale.ROOT)
    params.setProductType(lowerCase)
    val build = params.build()
    val builder = QueryProductDetailsParams.newBuilder()
    builder.setProductList(listOf(build))
    val query = builder.build()
    val deferred = CompletableDeferred<ProductDetailsResult>()
    // The listener completes the deferred, so the await below suspends until the store answers.
    client.queryProductDetailsAsync(query) { billingResult, list -> deferred.complete(ProductDetailsResult(billingResult, list)) }
    val result = deferred.await()
    // Any non-zero response code is raised as a FlutterError carrying the whole result.
    if (result.billingResult.responseCode != 0) {
        throw FlutterError(result.billingResult)
    }
    val items = result.productDetailsList
    // A missing list becomes an empty result rather than an error.
    return if (items == null) {
        emptyList()
    } else {
        items
    }
}
