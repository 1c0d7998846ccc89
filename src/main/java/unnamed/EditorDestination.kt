/*
 * Provides the content of a navigation destination as a four-argument lambda that renders
 * editorScreen with state objects captured at construction. The content lambda is wrapped together
 * with context and dialogState in a ComposableLambda2 before it is handed on as the last argument.
 */
package unnamed

import android.content.Context
import kotlin.jvm.internal.Lambda
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import unnamed.ModifyBlockState
import unnamed.PanelState
import unnamed.PlayerState

class EditorDestination(
    val route: String,
    val flags: Int,
    val navController: PlayerState,
    val themeState: TimelineState,
    val scrollState: PanelState,
    val drawerState: ModifyBlockState,
    val sheetState: AudioEditorViewModel,
    val dialogState: NavHostController,
    val context: Context,
    val content: Function2<Composer, Int, Unit>,
 ) : Lambda<Unit>(4), Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        // Each property is read once into a local of the same name; the call below receives
        // exactly these captured values.
        val route = route
        val flags = flags
        val navController = navController
        val themeState = themeState
        val scrollState = scrollState
        val drawerState = drawerState
        val sheetState = sheetState
        val dialogState = dialogState
        val context = context


        // Argument order matters: flags, a fixed integer and 1 come first, then the composer,
        // null, the state objects in this order and route.
        editorScreen(flags, 150999040, 1, composer,null, dialogState ,navController , sheetState ,scrollState, drawerState,themeState,route,
            ComposableLambda2(context,dialogState,content,5)
        )
    }
}
