/*
 * Describes a product lookup by an optional id and an optional type, with equality over both
 * fields.
 */
package unnamed

class ProductQuery(
    val productId: String?,
    val productType: ProductType?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductQuery) return false
        if (productId != other.productId) return false
        // The type is compared by identity, so only the same instance, or null on both sides,
        // counts as equal.
        if (productType !== other.productType) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field hashes as 0, so a query with both fields null hashes to 31 * 0 + 0 = 0.
        var result = productId?.hashCode() ?: 0
        result = 31 * result + (productType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ProductQuery(productId=$productId, productType=$productType)"
    }
}
