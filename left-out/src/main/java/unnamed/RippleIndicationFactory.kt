/*
 * Builds a ripple indication from a bounded flag, radius and color state, with equality and
 * hashing over those three. rememberInstance resolves the color and remembers color and alpha as
 * updated states. It then caches one node in the slot table: a RippleNode in edit mode, otherwise
 * an AndroidRippleNode tied to the nearest ViewGroup. A launched effect keyed on node and source
 * runs InteractionCollectorLambda for that node. Because this is cast to PlatformRippleFactory, a
 * subclass of any other type throws ClassCastException there.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

abstract class RippleIndicationFactory(
    @JvmField val bounded: Boolean,
    @JvmField val radius: Float,
    color: MutableValueState
) : IndicationProvider {
    @JvmField
    val color: ValueState = color

    /**
     * Hashes the same three fields that equals compares, so equal factories produce equal hashes.
     */
    final override fun hashCode(): Int {
        val result = bounded.hashCode() * 31
        val combined = OutlinedCalls.hashFloat(radius, result, 31)
        return color.hashCode() + combined
    }

    final override fun equals(other: Any?): Boolean {
        return this === other || other is RippleIndicationFactory &&
                bounded == other.bounded &&
                DpValue.areEqual(radius, other.radius) &&
                color == other.color
    }

    final override fun rememberInstance(interactionSource: InteractionStream, composer: ComposeContext): IndicationHandle {
        val n = composer as ComposeContextImpl
        n.startReplaceableGroup(988743187)

        val ctx = n.consume(RippleThemeLocals.localRippleTheme) as RippleThemeSpec
        n.startReplaceableGroup(-1524341038)
        // An explicit color wins, and ColorValue.UNSPECIFIED falls back to the theme's default
        // color.
        val colorValue = if ((color.value as ColorValue).value != ColorValue.UNSPECIFIED) {
            (color.value as ColorValue).value
        } else {
            ctx.defaultColor(n)
        }
        n.end(false)
        val rippleColor = ComposeStates.rememberUpdated(ColorValue(colorValue), n)
        val rippleAlpha = ComposeStates.rememberUpdated(ctx.rippleAlpha(n), n)
        val platformFactory = this as PlatformRippleFactory
        n.startReplaceableGroup(331259447)

        val viewGroup = findViewGroup(n)
        n.startReplaceableGroup(1643267293)
        val empty = ComposerCompanion.empty
        val node: RippleInstance
        // In edit mode a RippleNode is keyed on source and factory; otherwise the
        // AndroidRippleNode is also rebuilt when the host ViewGroup changes.
        if (viewGroup.isInEditMode) {
            n.startReplaceableGroup(511388516)
            val sourceChanged = n.changed(interactionSource)
            val invalid = n.changed(platformFactory) or sourceChanged
            var slot = n.nextSlot()
            // The slot is empty on first composition, so the node is built once and then reused
            // until a key changes.
            if (invalid || slot === empty) {
                slot = RippleNode(bounded, radius, rippleColor, rippleAlpha)
                n.updateValue(slot)
            }
            n.end(false)
            node = slot as RippleNode
            n.end(false)
            n.end(false)
        } else {
            n.end(false)
            n.startReplaceableGroup(1618982084)
            val sourceChanged = n.changed(interactionSource)
            val invalid = n.changed(platformFactory) or sourceChanged or n.changed(viewGroup)
            var slot = n.nextSlot()
            if (invalid || slot === empty) {
                slot = AndroidRippleNode(bounded, radius, rippleColor, rippleAlpha, viewGroup)
                n.updateValue(slot)
            }
            n.end(false)
            node = slot as AndroidRippleNode
            n.end(false)
        }
        // A replaced node or a new interaction source restarts this effect.
        Effects.launchedEffectWithTwoKeys(node, interactionSource, InteractionCollectorLambda(interactionSource, node, null), n)
        n.end(false)

        return node
    }

    /**
     * Climbs parents from LocalView to the first ViewGroup, returning the view itself if it
     * already is one; reaching a parent that is not a View, such as null on a detached view,
     * throws IllegalArgumentException.
     */
    private fun findViewGroup(n: ComposeContextImpl): ViewGroup {
        n.startReplaceableGroup(-1737891121)
        val viewGroup = n.consume(AndroidLocals.localView).let { view ->
            var currentView: Any? = view
            while (currentView !is ViewGroup) {
                currentView = (currentView as View).parent as? View ?: throw IllegalArgumentException(
                    "Couldn't find a valid parent for $currentView. Are you overriding LocalView and providing a View that is not attached to the view hierarchy?"
                )
            }
            currentView as ViewGroup
        }
        n.end(false)
        return viewGroup
    }
}
