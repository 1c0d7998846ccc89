/*
 * Suspending function object that calls owner's purchaseProduct with two null arguments.
 */
package unnamed

class ActivityContinuation(val owner: PlayStorePaymentManager) :
    suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return owner.purchaseProduct(null, null)
    }
}
