/*
 * Routes flings for a scroll target, sending the velocity through the optional fling effect only
 * when the target can scroll forward or backward and otherwise applying it directly. fling runs
 * dispatchFling inside the target's scroll block and returns the velocity left over. animateFling
 * keeps only the axis component, runs the post-fling step through the effect or directly, and
 * raises isAnimating for its whole duration.
 */
package unnamed

class ScrollController(
  var scope: ScrollTarget,
  var orientation: ScrollOrientation,
  var flingBehavior: ScrollEffect?,
  var reverseDirection: Boolean,
  var density: ScrollDensity,
  var nestedScroll: NestedScrollHandler,
) {
  val isAnimating = createMutableState(false)

  fun dispatchFling(
    internalIndex: FlingEvent,
    parentVelocity: Long,
    currentVelocity: Int
  ): Long {
    val onFlingAction = FlingLambda(this, currentVelocity, internalIndex, 1)
    val currentBehavior = flingBehavior

    return when {
      // When currentVelocity is 4, the fling lambda runs straight on the velocity and any effect
      // is skipped.
      currentVelocity == 4 -> onFlingAction.invoke(Duration2(parentVelocity)).packedValue
      // the effect only takes part when the target can scroll in some direction
      currentBehavior != null && (scope.canScrollForward() || scope.canScrollBackward()) ->
        currentBehavior.dispatchScroll(parentVelocity, currentVelocity, onFlingAction)

      else -> onFlingAction.invoke(Duration2(parentVelocity)).packedValue
    }
  }

  suspend fun fling(initialVelocity: Long): PositionValue {
    var availableVelocity = initialVelocity

    scope.scroll(CollectArgument.Default) {
      // Mode 3 takes the effect path when possible; if the scroll block never runs, the initial
      // velocity is returned unchanged.
      availableVelocity = dispatchFling(this, initialVelocity, 3)
    }

    return PositionValue(availableVelocity)
  }

  suspend fun animateFling(availableVelocity: Long) {
    isAnimating.value = true
    try {

    // keep only the component along the scroll axis
    val velocity = when (orientation) {
      ScrollOrientation.Horizontal -> PositionValue.copy(availableVelocity, 0f, 0f, 1)

      else -> PositionValue.copy(availableVelocity, 0f, 0f, 2)
    }
    val consumePostFling = TimeSumLambda(this)

    val currentBehavior = flingBehavior
    when {
      currentBehavior != null && (scope.canScrollForward() || scope.canScrollBackward()) -> {
        currentBehavior.performFling(velocity, consumePostFling)
      }
      else -> {
        consumePostFling(PositionValue(velocity))
      }
    }

    } finally {
      // The finally block clears the flag even when the fling throws or is cancelled.
      isAnimating.value = false
    }
  }

  fun toVelocity(delta: Float): Long = when {
    // A zero delta returns Duration2.Zero without building an offset.
    delta == 0f -> Duration2.Zero
    orientation == ScrollOrientation.Horizontal ->
      CoroutineRunner.offsetOf(delta, 0f)
    else -> CoroutineRunner.offsetOf(0f, delta)
  }
}
