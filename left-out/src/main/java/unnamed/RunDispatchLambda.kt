/*
 * Suspending callback that ignores its scope and calls dispatchAll(null) on the owner's runner.
 */
package unnamed

class RunDispatchLambda(private val owner: SuspendOwner) : suspend (JobScope) -> Unit {

    override suspend fun invoke(scope: JobScope) {
        owner.runner.dispatchAll(null)
    }
}
