/*
 * Suspending function object that calls owner's lookup with a null argument.
 */
package unnamed

class LookupContinuation(val owner: LookupService) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return owner.lookup(null)
    }
}
