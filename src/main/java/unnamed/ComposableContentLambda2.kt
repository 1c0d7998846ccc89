/*
 * Supplies tab-row pieces: a lambda that shows fixed text inside a row, and a modifier that moves
 * an indicator under the selected tab. The modifier animates the indicator's width and left edge
 * separately, each over 250 ms, so a tab change glides rather than jumps.
 */
package unnamed

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.TabPosition
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

internal fun textContent(text: String): @Composable RowScope.() -> Unit = {
    Text(text = text)
}

// Slides and resizes the indicator towards the given tab position
internal fun Modifier.indicatorOffset(currentTabPosition: TabPosition): Modifier = composed {
    // Width and offset animate independently but with identical specs, so they start and finish
    // together.
    val currentTabWidth by animateDpAsState(
        targetValue = currentTabPosition.width,
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing)
    )
    val indicatorOffset by animateDpAsState(
        targetValue = currentTabPosition.left,
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing)
    )
    // Spans the row, pins the content to its bottom-left corner, then shifts it right by the
    // animated left edge and sets it to the animated width.
    fillMaxWidth()
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = indicatorOffset)
        .width(currentTabWidth)
}
