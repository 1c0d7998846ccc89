/*
 * Suspend function that, when invoked, buys the captured order through the manager with the
 * captured activity.
 */
package unnamed

import android.app.Activity

class ActivityResumeLambda(
    private val owner: PlayStorePaymentManager,
    private val mediaItem: StoreOrder,
    private val activity: Activity,
) : suspend () -> PurchaseResult {
    override suspend fun invoke(): PurchaseResult = owner.purchaseProduct(mediaItem, activity)
}
