/*
 * Draws press ripples over a node's content and manages how long they last. Each press adds a
 * RippleState to the ripples map, keyed by the interaction. Releases, and later presses, move
 * existing ripples into finishing through finishRequested and finishSignal. Each draw renders the
 * content and calls drawRipples. It then fills in each ripple's start and target radius and center
 * from the canvas on first use, and interpolates them with the ripple's animations. Measure
 * changes and detachment drop all ripples.
 */
package unnamed

import kotlin.math.max

class RippleNode(
    val bounded: Boolean,
    val radius: Float,
    sizeState: DirectionStateHolder,
    colorState: DirectionStateHolder,
) : DrawHandler, IndicationNodeBase(bounded, colorState) {
    val sizeState: ReadableState = sizeState
    val colorState: ReadableState = colorState
    /**
     * Active ripples keyed by InteractionKey; entries are added in onPress and all removed
     * together in onMeasureChanged and onDetach.
     */
    val ripples = RippleMap()

    override fun onMeasureChanged() {
        ripples.clear()
    }

    override fun onDetach() {
        ripples.clear()
    }

    override fun onReset() {}

    override fun draw(nf: DrawTarget) {
        val targetSize = (sizeState.value as SizeOps).packed
        val drawScope = nf as NodeDrawScope
        drawScope.drawContent()
        drawRipples(
            drawScope = drawScope,
            radius = radius,
            size = targetSize
        )

        ripples.entries.forEach { (_, rippleValue) ->
            val ripple = rippleValue as RippleState
            val stateLayer = colorState.value as RippleConfig
            // A zero pressedAlpha skips the ripple entirely, including its first-use geometry
            // setup.
            if (stateLayer.pressedAlpha != 0f) {
                val color = SizeOps.scale(targetSize, stateLayer.pressedAlpha)
                val canvasScope = drawScope.canvasScope
                if (ripple.startRadius == null) {
                    val rippleSize = canvasScope.size()
                    // Start radius is 30% of the larger canvas side, e.g. a 200 by 100 canvas
                    // gives 60.
                    ripple.startRadius = max(Sizes.width(rippleSize), Sizes.height(rippleSize)) * 0.3f
                }
                if (ripple.targetRadius == null) {
                    // A NaN radius selects a radius computed by RippleDefaults from the canvas
                    // size and the bounded flag; otherwise the given radius is converted to
                    // pixels.
                    if (ripple.radius.isNaN()) {
                        ripple.targetRadius = RippleDefaults.computeRadius(
                            drawScope,
                            ripple.bounded,
                            canvasScope.size()
                        )
                    } else {
                        ripple.targetRadius = drawScope.toPx(ripple.radius)
                    }
                }
                // Bounded ripples already carry the press position from onPress, so only unbounded
                // ones start at the canvas center.
                if (ripple.startPosition == null) {
                    ripple.startPosition = Duration2(canvasScope.center())
                }
                if (ripple.targetCenter == null) {
                    ripple.targetCenter = Duration2(
                        SharedFunctions.offset(
                            Sizes.width(canvasScope.size()) / 2f,
                            Sizes.height(canvasScope.size()) / 2f
                        )
                    )
                }
                // If finishing was requested before the fade-in completed, alpha is held at full
                // so the ripple does not vanish mid fade-in.
                val alpha = if ((ripple.finishRequested.value as Boolean) && !(ripple.finishedFadingIn.value as Boolean)) {
                    1f
                } else {
                    (ripple.alphaAnim.currentValue() as Number).toFloat()
                }
                // Radius and center move from start to target by the progress of radiusAnim and
                // centerAnim; x and y share the same centerAnim value.
                val radius = MathUtil.lerp(
                    ripple.startRadius!!,
                    ripple.targetRadius!!,
                    (ripple.radiusAnim.currentValue() as Number).toFloat()
                )
                val adjustedStart = Duration2.x(ripple.startPosition!!.value)
                val adjustedEnd = Duration2.x(ripple.targetCenter!!.value)
                val centerProgress = ripple.centerAnim
                val centerX = MathUtil.lerp(
                    adjustedStart,
                    adjustedEnd,
                    (centerProgress.currentValue() as Number).toFloat()
                )
                val startY = Duration2.y(ripple.startPosition!!.value)
                val center = SharedFunctions.offset(
                    centerX,
                    MathUtil.lerp(
                        startY,
                        Duration2.y(ripple.targetCenter!!.value),
                        (centerProgress.currentValue() as Number).toFloat()
                    )
                )
                // The ripple's alpha multiplies the color's own alpha rather than replacing it.
                val alphaColor = SizeOps.scale(color, SizeOps.alphaOf(color) * alpha)
                if (ripple.bounded) {
                    val width = Sizes.width(canvasScope.size())
                    val height = Sizes.height(canvasScope.size())
                    val drawContext = canvasScope.drawContext
                    // Canvas and size are saved before clipping to the canvas bounds and restored
                    // afterwards, so the clip applies only to this circle.
                    val saveSize = drawContext.currentSize()
                    drawContext.canvas().save()
                    drawContext.transform.context.canvas().clipRect(0f, 0f, width, height, 1)
                    DrawOps.drawCircle(drawScope, alphaColor, radius, center, null, 120)
                    drawContext.canvas().restore()
                    drawContext.restoreSize(saveSize)
                } else {
                    DrawOps.drawCircle(drawScope, alphaColor, radius, center, null, 120)
                }
            }
        }

    }

    override fun onPress(kb: InteractionKey, jj: TaskScope) {
        // A new press sends every existing ripple into its finishing phase before the new one is
        // added.
        ripples.entries.forEach { (_, value) ->
            val ripple = value as RippleState
            ripple.finishRequested.value = true
            ripple.finishSignal.tryEmit(Unit)
        }
        // Only bounded ripples start at the press position kb.id; null makes draw fall back to the
        // canvas center.
        val rippleStart = if (bounded) Duration2(kb.id) else null
        val rippleState = RippleState(rippleStart, radius, bounded)
        ripples[kb] = rippleState
        SharedFunctions.launch(jj, null, null, RemoveWaiterLambda(rippleState, this, kb, null), 3)
    }

    override fun onRelease(kb: InteractionKey) {
        (ripples[kb] as RippleState?)?.let {
            // A release for a key not in the map does nothing.
            it.finishRequested.value = true
            it.finishSignal.tryEmit(Unit)
        }
    }

}
