package unnamed

// Builds the collect job for the given scope and runs it in a child scope
class StateCollector(
  val repository: StateSource,
  val source: DirectionStateHolder,
  val transform: ValueTransform?,
  val sink: ObservableValue,
) {
  suspend fun collect(scope: ExecutionScope) {
    val producer = BooleanDispatchLambda(repository, source, transform)
    val callback = ValueCallbackAdapter(sink, 2)

    // The reconnect coordinator shares the caller's scope with the collect job.
    val coordinator = ReconnectCoordinator(scope)
    val job = StateCollectJob(scope, producer, callback, coordinator)

    CoroutineRunner2.runScoped(job)
  }
}
