/*
 * Extension functions that add click handling, right-to-left mirroring and brush drawing to a
 * Modifier chain. The Composable ones use remember so their state outlives recomposition, and
 * mirrorIfRtl reads the layout direction on each composition.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlin.jvm.internal.Ref

@Composable
fun Modifier.clickableWithHover(onClick: () -> Unit): Modifier {
    val interactionState = remember { ColorScheme() }
    // Keyed on onClick, so a new callback replaces the remembered wrapper.
    val clickAction = remember(onClick) { { onClick() } }
    return androidx.compose.foundation.a.h(this, interactionState, null, true, null, clickAction, 24)
}

@Composable
fun throttledClickable(enabled: Boolean, onClick: () -> Unit): Modifier {
    // Remembered without keys, so the same LongRef reaches each new ThrottledAction built on
    // recomposition.
    val timeRef = remember { Ref.LongRef() }
    // The chain starts from EmptyModifier, not a receiver, so the result carries nothing from a
    // caller's chain.
    return androidx.compose.foundation.a.i(
        EmptyModifier,
        enabled,
        ThrottledAction(timeRef, 500L, onClick),
        6
    )
}

@Composable
fun Modifier.mirrorIfRtl(): Modifier {
    val layoutDirection = UiLocals.LocalLayoutDirection.current
    // Left-to-right layouts append EmptyModifier, which leaves the receiver's chain unchanged.
    val modifier = EmptyModifier
    return this.then(
        if (layoutDirection == LayoutDirection.Rtl) {
            androidx.compose.ui.draw.a.g(modifier, -1.0f, 1.0f)
        } else {
            modifier
        }
    )
}

fun Modifier.withGradientBrush(brush: Brush): Modifier {
    // Not Composable; the receiver is wrapped with OffscreenLayerBlock.DEFAULT first, and
    // BrushDrawer is applied to that result.
    return androidx.compose.ui.draw.a.d(
        androidx.compose.ui.graphics.a.j(this, OffscreenLayerBlock.DEFAULT),
        BrushDrawer(brush, 1)
    )
}
