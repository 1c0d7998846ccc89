/*
 * Holds two kind-switched function objects. SwitchLambda either picks an animation spec from the
 * sizes stored for a transition's initial and target states, or places an item at the origin with
 * a z-index read from its owner. SwitchLambda2 snaps draggable anchors or detaches track items
 * through runAction, closes a dialog when its state accepts the Closed transition, or builds a new
 * dialog state holder.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class SwitchLambda(val kind: Int, val target: Any, val owner: Any) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val param0 = p1 as PairMatcher
                val scope = target as SizeScope
                // A state with no recorded size counts as 0, so an unseen initial state yields
                // PackedSize(0).
                val current = scope.sizeMap[param0.initialState()]?.let { (it.value as PackedSize).packed } ?: 0L
                val saved = scope.sizeMap[param0.targetState()]?.let { (it.value as PackedSize).packed } ?: 0L
                // A null transform or a null spec from it falls back to the default spring below.
                val swatchList = (owner as TransformHolder).transform.value as SizeSpecTransform?
                if (swatchList != null) {
                    val curvePair = swatchList.sizeSpec.invoke(PackedSize(current), PackedSize(saved)) as FiniteSpec?
                    if (curvePair != null) {
                        return curvePair
                    }
                }
                return AnimationSpecs.springOf(0.0f, null, 7)
            }
            else -> {
                p1 as PlacementArea
                PlacementArea.placeAt(target as PlacedItem, 0, 0, (owner as ZIndexHolder).zIndex.getFloat())
                return Unit
            }
        }
    }
}

class SwitchLambda2(
    val kind: Int,
    val receiver: Any?,
    val argument: Any?,
) : Function0<Any> {
    fun runAction() {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val state = (receiver as DraggableAnchorState<Any?>)
                val handler = state.nestedScrollHandler
                val anchorPosition = state.anchors.positionOf(argument)
                // NaN means the value has no anchor; then only the current value changes, leaving
                // the offset, velocity and target as they were.
                if (!anchorPosition.isNaN()) {
                    val anchorState = handler.anchorState
                    anchorState.offset.setFloatValue(anchorPosition)
                    anchorState.lastVelocity.setFloatValue(0.0f)
                    state.setTargetValue(null)
                }
                state.setCurrentValue(argument)
            }

            else -> {
                ObjectChecks.requireValue(receiver)
                val trackHolder = (argument as TrackHolder)
                // Items are removed and the listener detached only when the holder has a key.
                if (trackHolder.key != null) {
                    val group = trackHolder.trackItems
                    ObjectChecks.requireValue(receiver)
                    group.removeAll(RemoveTrackPredicate(1))
                    trackHolder.listener?.let { listener ->
                        @Suppress("UNCHECKED_CAST")
                        val listenerImpl = listener as ListenerImpl<Any>
                        listenerImpl.owner?.detach(listenerImpl, null)
                    }
                }
            }
        }
    }

    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                runAction()
                Unit
            }

            1 -> {
                val holder = receiver as DialogStateHolder
                // The close coroutine is launched only if the transition succeeds; the lambda
                // returns true either way.
                if (holder.holder.transition(DialogState.Closed) as Boolean) {
                    val scope = argument as CoroutineScope
                    CoroutineBuilders.launch(scope, null, null, CloseDialogLambda(holder, null), 3)
                }
                true
            }

            @Suppress("UNCHECKED_CAST")
            2 -> DialogStateHolder(receiver as DialogState, argument as (DialogState) -> Boolean)
            else -> {
                runAction()
                Unit
            }
        }
    }
}
