/*
 * Runs when the owning job completes and cancels a suspended continuation with the cause the
 * continuation derives from that job. For a reusable continuation it first loops over the
 * delegate's reusable state with compare-and-set, and cancels only once that state has been
 * cleared.
 */
package unnamed

internal class CancelContinuationHandler(
    private val continuation: CancellableResumer<*>
) : CompletionHandlerNode() {
    override fun invoke(cause: Throwable?) {
        handle(cause)
    }

    override fun handle(cause: Throwable?) {
        val job = ownerJob()
        val exception = continuation.cancellationCauseFor(job)

        if (continuation.isReusable()) {
            val cont = continuation.delegate as DispatchedResumer<*>
            // Postpone the cancellation while the reusable continuation is claimed
            while (true) {
                val resumedWith = DispatchedResumer.reusableStateUpdater.get(cont)
                when {
                    // While the continuation is claimed, the exception replaces the marker and
                    // cancellation is left to the claim holder; a lost race retries the loop.
                    resumedWith == reusableClaimedMarker -> {
                        if (DispatchedResumer.reusableStateUpdater.compareAndSet(cont, reusableClaimedMarker, exception)) return
                    }
                    // A stored Throwable means cancellation is already pending, so nothing more is
                    // done.
                    resumedWith is Throwable -> return
                    else -> {
                        if (DispatchedResumer.reusableStateUpdater.compareAndSet(cont, resumedWith, null)) break
                    }
                }
            }
        }
        continuation.cancelWith(exception)
        if (!continuation.isReusable()) {
            continuation.detach()
        }
    }
}
