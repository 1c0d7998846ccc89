/*
 * Forwards each ScrollScope to owner.dispatchFling with the stored timeout and 4.
 */
package unnamed

class ScopedSuspendLambda2(val owner: ScrollController, val timeout: Long) {
    suspend fun invoke(value: ScrollScope) {
        this.owner.dispatchFling(value, this.timeout, 4)
    }
}
