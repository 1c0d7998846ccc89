/*
 * A base activity that applies a locale saved in the Flutter shared-preferences store before its
 * context is attached. It runs the content-view hooks after every setContentView overload and
 * reports page start and stop under pageName. Subclasses may override pageName and the view-only
 * setContentView, while the other overrides are final.
 */
package com.rennovel.base.activity

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.LocaleList
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.rennovel.foundation.log.Log
import java.util.Locale
import unnamed.ContentViewHooks
import unnamed.IntelligenceAnalytics
import unnamed.PageRunnable

open class BaseActivity: AppCompatActivity() {

    override fun setContentView(view: View?) {
        super.setContentView(view)
        ContentViewHooks.afterSetContentView(this)
    }

    final override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        ContentViewHooks.afterSetContentView(this)
    }

    final override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        ContentViewHooks.afterSetContentView(this)
    }

    final override fun attachBaseContext(newBase: Context) {
        var ctx = newBase
        // The saved string is split on underscore. "en" gives Locale("en"), "pt_BR" gives
        // Locale("pt", "BR"), and any other part count, such as "zh_Hans_CN", falls back to the
        // current default.
        val sharedPreferences = newBase.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val savedLocale = sharedPreferences.getString("flutter.locale", null)
        val splits = savedLocale?.split('_')
        // Without a saved locale, newBase is attached unchanged.
        if (savedLocale != null) {
            Log.info(Log.Tag.Util, "savedLocale: $savedLocale")
            val locale = when {
                splits?.size == 1 -> Locale(splits.first())
                splits?.size == 2 -> Locale(splits[0], splits[1])
                else -> Locale.getDefault()
            }
            val localeList = LocaleList(locale)
            // This changes the process-wide default list, not just this activity's configuration.
            LocaleList.setDefault(localeList)

            val configuration = newBase.resources.configuration
            configuration.setLocales(localeList)
            ctx = newBase.createConfigurationContext(configuration)
        }
        super.attachBaseContext(ctx)
    }

    open val pageName = "BaseView"

    final override fun onStart() {
        super.onStart()
        IntelligenceAnalytics.navigateToPage(pageName)
    }

    final override fun onStop() {
        // The event is posted to the main looper, so it runs after onStop returns, not inside it.
        Handler(Looper.getMainLooper()).post(PageRunnable(pageName, 0))
        super.onStop()
    }
}
