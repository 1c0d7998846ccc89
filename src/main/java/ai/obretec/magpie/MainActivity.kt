/*
 * Entry activity that only routes. In safe mode it opens SafeModeDashboardActivity, otherwise the
 * Flutter "/home" page, and then it finishes itself. It relies on inSafeMode, which
 * MagpieInitializer sets during MagpieApp.onCreate.
 */
package ai.obretec.magpie

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.rennovel.safemode.SafeModeDashboardActivity
import com.rennovel.base.activity.BaseActivity
import unnamed.CrashOnLaunchManager
import unnamed.FlutterRouter

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (CrashOnLaunchManager.inSafeMode) {
            Log.d("CrashOnLaunchManager", "launchActivity")
            startActivity(Intent(this, SafeModeDashboardActivity::class.java))
        } else {
            FlutterRouter.openPage("/home")
        }

        finish()

        intent.run {
            action
            data
        }
    }
}
