/*
 * Holds a restore outcome: a nullable status and nullable Android and iOS purchase lists.
 */
package unnamed

data class RestoreResult(
    val status: PurchaseStatus?,
    val androidRestoredPurchases: List<*>?,
    val iosRestoredPurchases: List<*>?,
) {
    companion object {
        const val serialVersionUID = 0
    }
}
