/*
 * Queries all products; an empty list throws FlutterError(8), otherwise it returns a SUCCESS
 * RestoreResult.
 */
package unnamed

import unnamed.FlutterError

class FetchListAction(val owner: PlayStorePaymentManager) : suspend () -> RestoreResult {
    override suspend fun invoke(): RestoreResult {
        val result = owner.queryAllProducts()
        if (result.isEmpty()) throw FlutterError(8, null)
        return RestoreResult(PurchaseStatus.SUCCESS, result, null)
    }
}
