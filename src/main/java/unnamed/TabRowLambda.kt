package unnamed

import androidx.compose.material.TabPosition
import androidx.compose.material.TabRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Holds the arguments of one TabRow call so it can run later as a composable. They are passed
 * positionally, with state as the Modifier and divider before tabs.
 */
class TabRowLambda(
    private val index: Int,
    private val state: Modifier,
    private val containerColor: Color,
    private val contentColor: Color,
    private val indicator: @Composable (List<TabPosition>) -> Unit,
    private val tabs: @Composable () -> Unit,
    private val divider: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke() {
        TabRow(
            index,
            state,
            containerColor,
            contentColor,
            indicator,
            divider,
            tabs
        )
    }
}
