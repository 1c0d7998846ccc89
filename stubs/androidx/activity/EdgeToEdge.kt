// Stand-in for androidx.activity's edge-to-edge: content draws behind the system bars, which take the styles' scrims.
package androidx.activity

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.view.View

class SystemBarStyle private constructor(
    val lightScrim: Int,
    val darkScrim: Int,
    val nightMode: Int,
    val detectDarkMode: (android.content.res.Resources) -> Boolean,
) {
    fun getScrim(isDark: Boolean) = if (isDark) darkScrim else lightScrim

    companion object {
        fun auto(
            lightScrim: Int,
            darkScrim: Int,
            detectDarkMode: (android.content.res.Resources) -> Boolean = { resources ->
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            },
        ) = SystemBarStyle(lightScrim, darkScrim, Configuration.UI_MODE_NIGHT_UNDEFINED, detectDarkMode)

        fun dark(scrim: Int) = SystemBarStyle(scrim, scrim, Configuration.UI_MODE_NIGHT_YES) { true }

        fun light(scrim: Int, darkScrim: Int) = SystemBarStyle(scrim, darkScrim, Configuration.UI_MODE_NIGHT_NO) { false }
    }
}

private val DefaultLightScrim = Color.argb(0xe6, 0xFF, 0xFF, 0xFF)
private val DefaultDarkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b)

@Suppress("DEPRECATION")
fun Activity.enableEdgeToEdge(
    statusBarStyle: SystemBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
    navigationBarStyle: SystemBarStyle = SystemBarStyle.auto(DefaultLightScrim, DefaultDarkScrim),
) {
    val statusDark = statusBarStyle.detectDarkMode(resources)
    val navigationDark = navigationBarStyle.detectDarkMode(resources)
    window.setDecorFitsSystemWindows(false)
    window.statusBarColor = statusBarStyle.getScrim(statusDark)
    window.navigationBarColor = navigationBarStyle.getScrim(navigationDark)
    var flags = window.decorView.systemUiVisibility
    // Only the light status bar flag is set here. The library also sets the navigation bar's light
    // appearance from navigationDark.
    flags = if (statusDark) flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() else flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    window.decorView.systemUiVisibility = flags
}
