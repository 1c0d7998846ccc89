/*
 * Revokes a purchase through PlayStorePaymentManager. Any nonzero response code is thrown as a
 * FlutterError carrying that code; otherwise it returns a SUCCESS PurchaseResult.
 */
package unnamed

import unnamed.FlutterError

class SuspendingResultLambda(val owner: PlayStorePaymentManager) : suspend () -> PurchaseResult {
    override suspend fun invoke(): PurchaseResult {
        val result = owner.revokePurchase()
        if (result.responseCode != 0) {
            throw FlutterError(result.responseCode, null)
        }
        return PurchaseResult(PurchaseStatus.SUCCESS)
    }
}
