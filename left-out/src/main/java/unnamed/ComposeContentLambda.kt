/*
 * Lays out a full-width row that scrolls horizontally, is clipped to its bounds and is aligned to
 * the start edge while it is narrower than the screen. A SubcomposeLayout does this, with
 * ContentBody as its measure policy. ContentBody gets every parameter, plus a holder for the
 * scroll state and coroutine scope.
 */
package unnamed

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.SubcomposeLayout

@Composable
fun ComposeContentLambda(
    leadingContent: Float,
    content: @Composable () -> Unit,
    leadingContent2: @Composable () -> Unit,
    trailingContent: Int,
    colors: @Composable (ValueHolder7) -> Unit,
) {
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    // Keyed on both inputs, so the holder is built again only when the scroll state or the scope
    // object changes, not on every recomposition.
    val contentBodyOwner = remember(scrollState, coroutineScope) {
        ScrollScopeHolder(scrollState, coroutineScope)
    }
    // wrapContentSize comes before horizontalScroll, so short content sits at the start edge.
    SubcomposeLayout(
        Modifier
            .fillMaxWidth()
            .wrapContentSize(Alignment.CenterStart)
            .horizontalScroll(scrollState)
            .selectableGroup()
            .clipToBounds(),
        ContentBody(
            leadingContent = leadingContent,
            trailingContent = content,
            supportingContent = leadingContent2,
            containerColor = contentBodyOwner,
            overlineContent = trailingContent,
            content = colors,
        ),
    )
}
