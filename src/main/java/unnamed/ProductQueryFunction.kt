@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import unnamed.FlutterError

/**
 * Suspend lambda state machine: label 0 starts fetchProductDetails, label 1 resumes with its
 * result. An empty result is tracked as "query_fail" and throws FlutterError(12).
 */
class ProductQueryFunction(
    @JvmField val owner: PlayStorePaymentManager,
    @JvmField val productIds: List<*>,
    continuation: Continuation<Any?>?
) : SuspendLambda(1, continuation), Function1<Any?, Any?> {
    @JvmField
    var label = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(completion: Continuation<*>): Continuation<Unit> =
        ProductQueryFunction(owner, productIds, completion as Continuation<Any?>)

    override fun invoke(p1: Any?): Any? =
        (create(p1 as Continuation<*>) as ProductQueryFunction).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        var outcome = result.value
        when (label) {
            0 -> {
                result.throwOnFailure()
                label = 1
                outcome = (owner::fetchProductDetails as (List<*>, Continuation<Any?>) -> Any?)(productIds, this)
                if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            1 -> result.throwOnFailure()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        if ((outcome as Map<*, *>).isEmpty()) {
            owner.analytics.track("query_fail", "Empty products")
            throw FlutterError(12, null)
        }
        // Products are built from the cached default of each queried id, as for a cached query.
        val ids = productIds.map { (it as ProductQuery).productId }
        return owner.productCache.filterKeys { it in ids }.values.map { ProductMapper.toProducts(it!!) }.flatten()
    }
}
