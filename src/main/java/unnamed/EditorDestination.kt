package unnamed

import android.content.Context
import kotlin.jvm.internal.Lambda
import androidx.compose.animation.AnimatedContentScope as ComposableScope
import androidx.compose.runtime.Composer as r81
import androidx.navigation.NavBackStackEntry as nj5
import androidx.navigation.NavHostController as DialogState
import unnamed.ModifyBlockState as md5
import unnamed.PanelState as el6
import unnamed.PlayerState as AudioRequest2

class EditorDestination(
    val route: String,
    val flags: Int,
    val navController: AudioRequest2,
    val themeState: TimelineState,
    val scrollState: el6,
    val drawerState: md5,
    val sheetState: AudioEditorViewModel,
    val dialogState: DialogState,
    val context: Context,
    val content: Function2<r81, Int, Unit>,
 ) : Lambda<Unit>(4), Function4<ComposableScope, nj5, r81, Int, Unit> {
    override fun invoke(
        scope: ComposableScope,
        entry: nj5,
        composer: r81,
        changed: Int
    ) {
        val route = route
        val flags = flags
        val navController = navController
        val themeState = themeState
        val scrollState = scrollState
        val drawerState = drawerState
        val sheetState = sheetState
        val dialogState = dialogState
        val context = context


        // Only composer is forwarded from this call. scope, entry and changed are ignored, and the
        // content lambda is wrapped together with context and dialogState.
        editorScreen(flags, 150999040, 1, composer,null, dialogState ,navController , sheetState ,scrollState, drawerState,themeState,route,
            ComposableLambda2(context,dialogState,content,5)
        )
    }
}
