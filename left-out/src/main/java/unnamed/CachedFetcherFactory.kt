/*
 * Creates a CachingFetcher for each request around the operation that the store creates, passing
 * on the cache mode and timeout. Two factories are equal when their store, mode and timeout all
 * match.
 */
package unnamed

class CachedFetcherFactory(
    private val store: FetchSource,
    private val policy: CacheMode,
    private val timeoutMillis: Long,
) : FetcherFactory {
    override fun create(request: FetchRequest): FetchOperation {
        return CachingFetcher(
            store.create(request),
            policy,
            timeoutMillis,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (other !is CachedFetcherFactory) return false
        // Equality and hashCode below use the same three fields, so equal factories always hash
        // alike.
        return other.store == store &&
            other.policy == policy &&
            other.timeoutMillis == timeoutMillis
    }

    override fun hashCode(): Int {
        var result = store.hashCode()
        result = 31 * result + policy.hashCode()
        result = 31 * result + timeoutMillis.hashCode()
        return result
    }
}
