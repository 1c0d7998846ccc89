/*
 * Hands a wg built from savedState and lastFlushedFrameNs to CoroutineRunner.I on coroutineScope.
 */
package unnamed

fun scopedEffectLambda(
    coroutineScope: jj1,
    lastFlushedFrameNs: Float,
    savedState: DraggableAnchorState
) {
    CoroutineRunner.I(coroutineScope, null, null, wg(savedState, lastFlushedFrameNs, null), 3)
}
