/*
 * Wraps a suspending block so it runs through kj1.d with the holder's source and runner, raising
 * the holder's loading flag for the duration.
 */
package unnamed

class RunWithLoadingLambda(
    val holder: AnimationOwner,
    val input: CollectArgument,
    val block: suspend (CollectArgument) -> Unit
) : suspend (jj1) -> Unit {
    /**
     * The scope argument goes unused.
     */
    override suspend fun invoke(scope: jj1) {
        // Set before the run and cleared once kj1.d finishes, however it ends.
        holder.isLoading.value = true
        try {
            // The runner and source are read fresh on each invoke, so later changes on holder
            // reach the next run.
            val runner = holder.runner
            val source = holder.source
            kj1.d(SourceBlockRunner(
                input,
                source,
                block,
                runner
            ))
        } finally {
            holder.isLoading.value = false
        }
    }
}
