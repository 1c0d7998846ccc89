package unnamed

import kotlin.math.abs

/**
 * Brings queued requests into view along orientation, and brings the focused child back into view
 * when the container shrinks and hides it.
 */
class BringIntoViewResponder(
    @JvmField var orientation: Orientation,
    @JvmField var scrollState: ScrollingLogic,
    @JvmField var reverseDirection: Boolean,
    @JvmField var animationSpec: ScrollSpec
) : ModifierNodeBase(), ScrollIntoViewParent, LayoutAwareNode {

    /**
     * Coordinates of this node, set by [setLayoutCoordinates].
     */
    @JvmField
    var startCoordinates: Payload? = null

    /**
     * Coordinates whose bounds are looked up within [startCoordinates].
     */
    @JvmField
    var endCoordinates: Payload? = null

    /**
     * Bounds of the focused child at the last size change.
     */
    @JvmField
    var lastTarget: RequestTarget? = null

    /**
     * Set when a shrink hides the focused child. Until then calculateScrollDelta ignores the
     * focused child when no request has bounds.
     */
    @JvmField
    var pendingAnimation = false

    @JvmField
    var animationRunning = false

    /**
     * The pending bring-into-view requests.
     */
    @JvmField
    val callbacks = RequestQueue()

    /**
     * Two packed ints. onScrollOffsetChanged compares the upper 32 bits for horizontal and the
     * lower 32 for vertical. It stays zero until the first change.
     */
    @JvmField
    var scrollOffset = 0.toLong()

    /**
     * animationSpec must be a DefaultScrollSpec, or construction throws ClassCastException.
     */
    @JvmField
    val animatable = ScrollAnimationState((animationSpec as DefaultScrollSpec).scrollAnimationSpec)

    override fun setLayoutCoordinates(coordinates: LayoutNode) {
        startCoordinates = coordinates
    }

    fun findBringIntoViewTarget(): RequestTarget? {
        // Both coordinates must be attached, otherwise there is no target.
        val localSource = startCoordinates?.takeIf { it.isAttached() } ?: return null
        val localAncestor = endCoordinates?.takeIf { it.isAttached() } ?: return null

        // Bounds of `localAncestor` within `localSource`.
        return localSource.localBoundingBoxOf(localAncestor, false)
    }

    fun isFullyVisible(scrollOffset: Long, target: RequestTarget): Boolean {
        // How much do we need to scroll in order to fully show [target].
        val deltaToMakeVisible = computeScrollDelta(scrollOffset, target)

        // If we are asked to scroll at most half a pixel, consider it as already visible.
        return abs(Duration2.x(deltaToMakeVisible)) <= 0.5f &&
            abs(Duration2.y(deltaToMakeVisible)) <= 0.5f
    }

    /**
     * Only one animation at a time. onScrollOffsetChanged checks animationRunning before calling.
     */
    fun launchAnimation() {
        if (animationRunning) {
            error("launchAnimation called when previous animation was running")
        }

        // UNDISPATCHED runs the animation in the caller's frame until its first suspension.
        CoroutineRunner.launch(
            nodeCoroutineScope(), null, CoroutineStartMode.UNDISPATCHED,
            BringIntoViewAnimation(this, null), 1
        )
    }

    /**
     * Only the axis matching orientation is set. For example, vertical gives (0, distance).
     */
    fun computeScrollDelta(trigger: Long, target: RequestTarget): Long {
        val scrollOffset = SizeConversions.toSize(trigger)
        val date = when (orientation) {
            Orientation.Vertical -> CoroutineRunner.offset(
                0f,
                (animationSpec as DefaultScrollSpec).calculateScrollDistance(
                    target.top, target.bottom - target.top, DragTransferData.height(
                        scrollOffset
                    )
                )
            )

            Orientation.Horizontal -> CoroutineRunner.offset(
                (animationSpec as DefaultScrollSpec).calculateScrollDistance(
                    target.left, target.right - target.left, DragTransferData.width(
                        scrollOffset
                    )
                ), 0f
            )
        }
        return date
    }

    override fun onScrollOffsetChanged(newOffset: Long) {
        val oldOffset = scrollOffset
        scrollOffset = newOffset
        val compare = when (orientation) {
            // Compares only the axis that scrolls; growth or no change returns early below.
            Orientation.Vertical ->
                (newOffset and 0xffffffffL).toInt().compareTo((oldOffset and 0xffffffffL).toInt())

            Orientation.Horizontal ->
                (newOffset shr 32).toInt().compareTo((oldOffset shr 32).toInt())
        }
        // Only a shrinking container can hide the focused child.
        if (compare >= 0) return
        findBringIntoViewTarget()?.let { newTarget ->
            val currentTarget = lastTarget ?: newTarget

            // If we are not currently animating into view, and a focused child stops being
            // fully visible as the container shrinks, then we want to bring the child
            // fully into view.
            if (!animationRunning && !pendingAnimation &&
                isFullyVisible(oldOffset, currentTarget) &&
                !isFullyVisible(newOffset, newTarget)
            ) {
                pendingAnimation = true
                launchAnimation()
            }
            // Stored even when no animation starts, so the next shrink compares against these
            // bounds.
            lastTarget = newTarget
        }
    }

    companion object {
        /**
         * Scroll distance for the pending requests, or for the focused child while
         * [pendingAnimation] is set and no request has bounds.
         */
        @JvmStatic
        fun calculateScrollDelta(node: BringIntoViewResponder): Float {
            var delta = 0f
            // A zero value gives a delta of 0 without looking at requests.
            if (!PackedSizes.areEqual(node.scrollOffset, 0L)) {
                val requests = node.callbacks.requests
                val count = requests.size
                var focusedBounds: RequestTarget? = null
                var bounds: RequestTarget?
                if (count > 0) {
                    // Walks from the last request to the first. Requests with null bounds are
                    // skipped, and each fitting one replaces bounds, so the lowest index before a
                    // break wins.
                    var i = count - 1
                    val content = requests.content
                    bounds = null
                    do {
                        val candidate =
                            (content[i] as BringIntoViewRequest).currentBounds.invoke() as RequestTarget?
                        if (candidate != null) {
                            val candidateSize = SizeFactory.size(candidate.width(), candidate.height())
                            val containerSize = SizeConversions.toSize(node.scrollOffset)
                            val compare = when (node.orientation) {
                                Orientation.Vertical -> DragTransferData.height(candidateSize)
                                    .compareTo(DragTransferData.height(containerSize))

                                Orientation.Horizontal -> DragTransferData.width(candidateSize)
                                    .compareTo(DragTransferData.width(containerSize))
                            }
                            // A request larger than the container ends the search.
                            if (compare > 0) {
                                // An oversized request is used only if nothing fitted after it in
                                // the queue.
                                if (bounds == null) {
                                    bounds = candidate
                                }
                                break
                            }
                            bounds = candidate
                        }
                    } while (--i >= 0)
                } else {
                    bounds = null
                }
                // The focused child is the fallback only while pendingAnimation is set. Otherwise
                // the delta stays 0.
                if (bounds == null) {
                    if (node.pendingAnimation) {
                        focusedBounds = node.findBringIntoViewTarget()
                    }
                    if (focusedBounds == null) {
                        return delta
                    }
                    bounds = focusedBounds
                }
                val containerSize = SizeConversions.toSize(node.scrollOffset)
                delta = when (node.orientation) {
                    Orientation.Vertical -> (node.animationSpec as DefaultScrollSpec).calculateScrollDistance(
                        bounds.top, bounds.bottom - bounds.top, DragTransferData.height(containerSize)
                    )

                    Orientation.Horizontal -> (node.animationSpec as DefaultScrollSpec).calculateScrollDistance(
                        bounds.left, bounds.right - bounds.left, DragTransferData.width(containerSize)
                    )
                }
            }
            return delta
        }
    }
}
