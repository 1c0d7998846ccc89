/*
 * Shows the safe-mode screen as Compose content, using Material's light scheme together with the
 * app's light palette so that its content draws dark text on a white surface.
 */
package com.rennovel.safemode

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import unnamed.AppTheme
import unnamed.LocalAppColors
import unnamed.SafeModeContent

/** What MainActivity opens in safe mode: the crash guide, retry and the app-integrity check. */
class SafeModeDashboardActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = lightColorScheme()) {
                // This replaces the LocalAppColors default, whose light text is meant for dark
                // surfaces.
                CompositionLocalProvider(LocalAppColors provides AppTheme.lightColors) { SafeModeContent() }
            }
        }
    }
}
