/*
 * Enables analytics when the application object is constructed, then runs MagpieInitializer
 * through the registry in onCreate.
 */
package ai.obretec.magpie

import android.app.Application
import unnamed.IntelligenceAnalytics
import unnamed.InitializerRegistry

class MagpieApp : Application() {
    init {
        IntelligenceAnalytics.enabled = true
    }

    override fun onCreate() {
        super.onCreate()

        InitializerRegistry.getInstance(this).initializeComponent(MagpieInitializer::class.java)
    }
}
