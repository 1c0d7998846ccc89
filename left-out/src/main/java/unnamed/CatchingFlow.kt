package unnamed

class CatchingFlow(
    val upstream: ClipFlow,
    val errorHandler: ErrorHandler
) : ClipFlow {

    override suspend fun collect(collector: t53) {
        // Any failure from upstream is handed to the handler instead of being rethrown
        val err = CoroutineRunner.collectCatching(upstream, collector)
        if (err != null) {
            errorHandler.invoke(collector, err as Throwable)
        }
    }
}
