/*
 * Holds the fields of one store order; every field is nullable, so any may be absent, and as a
 * data class it compares by value.
 */
package unnamed

data class StoreOrder(
    val orderId: String?,
    val productId: String?,
    val productType: ProductType?,
    val offerId: String?,
    val enableTrial: Boolean?,
    val enableUpgrade: Boolean?,
    val displayUid: String?,
    val iOSAppAccountToken: String?,
    val keyId: String?,
    val nonce: String?,
    val signature: String?,
    val timestamp: Long?,
    val offerType: Long?,
    val planId: String?
)
