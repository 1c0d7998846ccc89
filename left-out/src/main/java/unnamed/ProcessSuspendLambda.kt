package unnamed

class ProcessSuspendLambda(
    val owner: TimelineState,
    val source: DrawerState,
    val path: String,
    val params: AudioRequest2,
    val callback: ObservableValue,
    val controller: AudioEditorViewModel
) : suspend (jj1) -> Unit {

    override suspend fun invoke(scope: jj1) {
        // Builds an EventCollector from the captured values and hands it to the owner's
        // dispatcher.
        owner.dispatcher.k(
            EventCollector(
                source,
                path,
                params,
                callback,
                controller,
                2
            )
        )
    }
}
