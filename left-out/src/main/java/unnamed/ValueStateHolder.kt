/*
 * Each read of value first syncs holder with the transition's current segment, then returns
 * holder's valueState. While the transition seeks, both segment keys and a fresh spec go to
 * updateSeekValues. Otherwise the new key and spec are stored only when the key differs or
 * forceUpdate is set. In that case the animation restarts unless resetFlag was set, the playback
 * start time moves to the clock's current time, and both flags are cleared.
 */
package unnamed

class ValueStateHolder(
    val scope: ScopeSource,
    val holder: StateCore,
    var valueFactory: (PairMatcher) -> AnimationConfig,
    var keyExtractor: (Any?) -> Any?,
) : ObservableValue {

    fun updateTarget(segment: PairMatcher) {
        val newKey = keyExtractor(segment.targetState())
        val isSeeking = scope.transition.isSeeking()
        if (isSeeking) {
            holder.updateSeekValues(
                previousKey = keyExtractor(segment.initialState()),
                newKey = newKey,
                newValue = valueFactory(segment)
            )
        } else {
            // valueFactory runs on every non-seeking read, even when the key is unchanged and its
            // result goes unused.
            val newValue = valueFactory(segment)
            val keysAreEqual = holder.targetValue.value == newKey
            val shouldUpdate = holder.forceUpdate
            if (!keysAreEqual || shouldUpdate.value) {
                holder.targetValue.value = newKey
                holder.animationSpec.value = newValue
                val resetFlag = holder.resetFlag
                holder.updateAnimation(restart = !resetFlag.value)
                resetFlag.value = false
                val time = holder.parent.clock.currentTime()
                holder.playback.setStartTime(time)
                shouldUpdate.value = false
            }
        }
    }

    override val value: Any?
        get() {
            updateTarget(scope.transition.currentSegment())
            return holder.valueState.value
        }
}
