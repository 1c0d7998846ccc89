/*
 * Sets the state's target value first, then runs the drag block through a restartable coroutine
 * helper bound to this state.
 */
package unnamed

internal suspend fun <T> DraggableAnchorState<T>.runSuspendBlock(
    newValue: T,
    block: suspend AnchoredDragScope.(anchors: DraggableAnchors<T>, targetValue: T) -> Unit
) {
    setTargetValue(newValue)
    Coroutines.restartable(AnchorInputs(this, 2), AnchoredDragBlock(block, this, null))
}
