/*
 * Makes the window draw edge to edge and styles both system bars from their BarStyle and
 * dark-content flags. A nightMode of 0 gives a transparent bar; otherwise the dark or light scrim
 * is chosen. Icon appearance is set last, through an insets controller built on the window and
 * view.
 */
package unnamed

import android.graphics.Color
import android.view.View
import android.view.Window

class SystemBarStyler : SystemBarStyleStrategy {
    @Suppress("DEPRECATION")
    override fun apply(
        statusBarStyle: BarStyle,
        navigationBarStyle: BarStyle,
        window: Window,
        view: View,
        statusBarDarkContentEnabled: Boolean,
        navigationBarDarkContentEnabled: Boolean
    ) {
        Coroutines.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = when {
            statusBarStyle.nightMode == 0 -> Color.TRANSPARENT
            statusBarDarkContentEnabled -> statusBarStyle.darkScrim
            else -> statusBarStyle.lightScrim
        }
        window.navigationBarColor = when {
            navigationBarStyle.nightMode == 0 -> Color.TRANSPARENT
            navigationBarDarkContentEnabled -> navigationBarStyle.darkScrim
            else -> navigationBarStyle.lightScrim
        }

        window.isStatusBarContrastEnforced = false
        // Contrast is enforced on the navigation bar only when its style's nightMode is 0, and it
        // is never enforced on the status bar.
        window.isNavigationBarContrastEnforced = navigationBarStyle.nightMode == 0

        // Update the content color of the system bars.
        val wic = BillingRequestParams(window, view)
        wic.setLightStatusBars(!statusBarDarkContentEnabled)
        (wic.impl as InsetsControllerImpl).setLightNavigationBars(!navigationBarDarkContentEnabled)
    }
}
