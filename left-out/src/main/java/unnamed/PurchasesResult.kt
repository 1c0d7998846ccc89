package unnamed

/**
 * Bundles a billing outcome with its purchases list, whose elements are untyped.
 */
data class PurchasesResult(
    val billingResult: aj0,
    val purchasesList: List<*>,
)
