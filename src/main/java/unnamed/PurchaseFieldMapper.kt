/*
 * Turns one billing-related object into a value chosen by kind, so a single class serves as
 * several Function1 mappers. The companion holds one shared instance per kind. Kinds 0, 2 and 4
 * return the original JSON of a Purchase or PurchaseHistoryRecord, 1 returns a product id, 3
 * returns a joined record summary, and any other kind returns the input's toString.
 */
package unnamed

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord

import kotlin.jvm.internal.Lambda

class PurchaseFieldMapper(
    @JvmField val kind: Int
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(p: Any?): Any? {

        return when (kind) {
            0 -> {
                val purchase = p as Purchase
                purchase.originalJson
            }

            1 -> {
                val query = p as ProductQuery
                // A null product id becomes "unknown".
                query.productId ?: "unknown"
            }

            2 -> {
                val purchase = p as Purchase
                purchase.originalJson
            }

            3 -> {
                val record = p as PurchaseRecord
                val purchaseToken = record.purchaseToken
                // Joins product id, account id, token and order id with the default ", "
                // separator. Each item goes through the kind-5 mapper, whose toString turns a null
                // item into "null".
                listOf(
                    record.productId,
                    record.obfuscatedAccountId,
                    purchaseToken,
                    record.orderId
                ).joinToString(transform = ITEM_SEPARATOR_MAPPER as (String?) -> CharSequence)

            }

            4 -> {
                val record = p as PurchaseHistoryRecord
                record.originalJson
            }

            else -> {
                p.toString()
            }
        }
    }

    companion object {

        @JvmField
        val ORIGINAL_JSON_MAPPER = PurchaseFieldMapper(0)
        @JvmField
        val QUERY_NAME_MAPPER = PurchaseFieldMapper(1)
        @JvmField
        val PURCHASE_JSON_MAPPER = PurchaseFieldMapper(2)
        @JvmField
        val ITEM_JOINER = PurchaseFieldMapper(3)
        @JvmField
        val RECORD_JSON_MAPPER = PurchaseFieldMapper(4)
        @JvmField
        val ITEM_SEPARATOR_MAPPER = PurchaseFieldMapper(5)

    }
}
