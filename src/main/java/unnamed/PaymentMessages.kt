/*
 * Defines the payment data exchanged with Dart and the codec that carries it over Flutter
 * channels. Writing tags each custom value with a type byte and then writes its fields as one list
 * through the standard codec. Reading takes the byte, reads that list back and rebuilds the object
 * by position. Field order in writeValue and readValueOfType must match each other and the Dart
 * side, since only position links a field to its slot. Enums travel as their ordinal.
 */
package unnamed

import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** The payment host API (Pigeon `PaymentManagerPlugin`); BillingMessageRouter serves its calls. */
interface PaymentEventListener

/**
 * Sent as its ordinal, so INAPP is 0 and SUBS is 1, and reordering the constants changes what Dart
 * receives.
 */
enum class ProductType { INAPP, SUBS }

enum class PurchaseStatus { SUCCESS, PENDING, CANCELLED }

data class PurchaseResult(
    val status: PurchaseStatus?,
    val orderId: String? = null,
    val purchaseToken: String? = null,
    val quantity: Long? = null,
    val purchaseTime: Long? = null,
)

data class PurchaseRecord(
    val productId: String?,
    val purchaseToken: String?,
    val orderId: String?,
    val obfuscatedAccountId: String?,
)

/** One purchasable offer of a product: an in-app product, or one plan or offer of a subscription. */
data class Product(
    val productId: String?,
    val productType: ProductType?,
    val title: String?,
    val description: String?,
    val planId: String?,
    val offerId: String?,
    val offerTags: List<String>?,
    val price: String?,
    val priceAmountMicros: Long?,
    val currencyCode: String?,
    val billingPeriod: String?,
    val freeTrialPeriod: String?,
)

/** The payment channels' messages: the standard codec plus the Pigeon classes, each written as a list of its fields. */
object PaymentMessages {
    /**
     * Exposes the private codec object through the plain MessageCodec type.
     */
    val codec: MessageCodec<Any?> = PaymentCodec
}

private object PaymentCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        // Bytes outside -127..-119 belong to the standard codec. A type written as -127 goes out
        // as the unsigned byte 129 and is read back as the signed -127.
        if (type < TYPE_PRODUCT_TYPE || type > TYPE_PAYMENT_LOG) return super.readValueOfType(type, buffer)
        // Every custom payload is one nested value: an ordinal for the two enums, a field list for
        // the rest.
        val value = readValue(buffer)
        if (type == TYPE_PRODUCT_TYPE) return (value as Number?)?.let { ProductType.values()[it.toInt()] }
        if (type == TYPE_PURCHASE_STATUS) return (value as Number?)?.let { PurchaseStatus.values()[it.toInt()] }
        val f = value as List<*>
        // Inside the checked range only -119 is left for else, so it always builds a PaymentLog.
        return when (type) {
            TYPE_PRODUCT_QUERY -> ProductQuery(f[0] as String?, f[1] as ProductType?)
            TYPE_STORE_ORDER -> StoreOrder(
                f[0] as String?, f[1] as String?, f[2] as ProductType?, f[3] as String?, f[4] as Boolean?, f[5] as Boolean?,
                f[6] as String?, f[7] as String?, f[8] as String?, f[9] as String?, f[10] as String?, f[11].long(), f[12].long(),
                f[13] as String?,
            )
            TYPE_PRODUCT -> Product(
                f[0] as String?, f[1] as ProductType?, f[2] as String?, f[3] as String?, f[4] as String?, f[5] as String?,
                f[6] as List<String>?, f[7] as String?, f[8].long(), f[9] as String?, f[10] as String?, f[11] as String?,
            )
            // Numbers go through long() because the standard codec may hand back an Int for a Long
            // field.
            TYPE_PURCHASE_RESULT -> PurchaseResult(f[0] as PurchaseStatus?, f[1] as String?, f[2] as String?, f[3].long(), f[4].long())
            TYPE_PURCHASE_RECORD -> PurchaseRecord(f[0] as String?, f[1] as String?, f[2] as String?, f[3] as String?)
            TYPE_RESTORE_RESULT -> RestoreResult(f[0] as PurchaseStatus?, f[1] as List<*>?, f[2] as List<*>?)
            else -> PaymentLog(f[0].long(), f[1] as String?, f[2] as String?)
        }
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        // Values of other classes leave through the standard codec with no custom type byte.
        val (type, fields) = when (value) {
            is ProductType -> TYPE_PRODUCT_TYPE to value.ordinal
            is PurchaseStatus -> TYPE_PURCHASE_STATUS to value.ordinal
            is ProductQuery -> TYPE_PRODUCT_QUERY to listOf(value.productId, value.productType)
            is StoreOrder -> TYPE_STORE_ORDER to with(value) {
                listOf(orderId, productId, productType, offerId, enableTrial, enableUpgrade, displayUid, iOSAppAccountToken, keyId,
                    nonce, signature, timestamp, offerType, planId)
            }
            is Product -> TYPE_PRODUCT to with(value) {
                listOf(productId, productType, title, description, planId, offerId, offerTags, price, priceAmountMicros, currencyCode,
                    billingPeriod, freeTrialPeriod)
            }
            is PurchaseResult -> TYPE_PURCHASE_RESULT to with(value) { listOf(status, orderId, purchaseToken, quantity, purchaseTime) }
            is PurchaseRecord -> TYPE_PURCHASE_RECORD to with(value) { listOf(productId, purchaseToken, orderId, obfuscatedAccountId) }
            is RestoreResult -> TYPE_RESTORE_RESULT to with(value) { listOf(status, androidRestoredPurchases, iosRestoredPurchases) }
            is PaymentLog -> TYPE_PAYMENT_LOG to with(value) { listOf(timestamp, state, message) }
            else -> return super.writeValue(stream, value)
        }
        // The type byte goes first, then the field list is written by the standard codec, which
        // calls this override for each element, so a nested ProductType or PurchaseStatus gets its
        // own byte.
        stream.write(type.toInt())
        writeValue(stream, fields)
    }

    // The standard codec sends small integers as Int.
    private fun Any?.long() = (this as Number?)?.toLong()

    /**
     * The custom bytes run without gaps from -127 to -119, and the range check in readValueOfType
     * relies on that.
     */
    private const val TYPE_PRODUCT_TYPE: Byte = -127
    private const val TYPE_PURCHASE_STATUS: Byte = -126
    private const val TYPE_PRODUCT_QUERY: Byte = -125
    private const val TYPE_STORE_ORDER: Byte = -124
    private const val TYPE_PRODUCT: Byte = -123
    private const val TYPE_PURCHASE_RESULT: Byte = -122
    private const val TYPE_PURCHASE_RECORD: Byte = -121
    private const val TYPE_RESTORE_RESULT: Byte = -120
    private const val TYPE_PAYMENT_LOG: Byte = -119
}
