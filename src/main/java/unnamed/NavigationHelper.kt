package unnamed

import androidx.navigation.NavHostController

/** The editor's way to the app's other pages: Flutter pages, opened through FlutterRouter. */
object NavigationHelper {
    fun navigate(route: String, arguments: Map<String, Any?> = emptyMap()) {
        FlutterRouter.openPage(route, arguments)
    }

    /** From a screen of the editor's own navigation, which holds no such page. */
    fun navigate(navController: NavHostController, route: String) {
        navigate(route)
    }
}
