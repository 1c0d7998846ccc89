package unnamed

/** Runs one payment call's job and hands its value or error to the Pigeon reply; a named call's error is logged. */
class BillingRequestRunner(
    private val owner: PlayStorePaymentManager,
    private val result: (Result<Any?>) -> Unit,
    private val job: suspend () -> Any?,
    private val name: String?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val outcome = try {
            Result.success(job())
        } catch (e: Throwable) {
            Result.failure(e)
        }
        outcome.exceptionOrNull()?.let { error -> name?.let { owner.analytics.track("${it}_error", error.toString()) } }
        result(outcome)
    }
}
