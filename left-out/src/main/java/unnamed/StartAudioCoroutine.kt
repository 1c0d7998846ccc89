/*
 * Launches two coroutines in swipeHorizontally with UNDISPATCHED start: one built from
 * draggableState and gestureHandler, the other from draggableState and scrollState.
 */
package unnamed

fun startAudioCoroutine(
    swipeHorizontally: CoroutineScope,
    draggableState: ExecutionScope,
    gestureHandler: GestureListener,
    scrollState: TextFieldState
) {
    val start = CoroutineStart.UNDISPATCHED
    CoroutineRunner.launch(swipeHorizontally, null, start, RunSuspendTask(draggableState, gestureHandler, null), 1)
    CoroutineRunner.launch(swipeHorizontally, null, start, StateCollectorLambda(draggableState, scrollState, null), 1)
}
