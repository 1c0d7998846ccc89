/*
 * Starts router setup in the background. If the application context is an Application, an
 * ARouterInitAction for it is launched on the Default dispatcher in ApplicationScope, and create
 * returns without waiting; otherwise nothing happens.
 */
package com.rennovel.vlogger.android.initializer

import android.app.Application
import android.content.Context
import unnamed.ARouterInitAction
import unnamed.ApplicationScope
import unnamed.ComponentInitializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BaseRouterInitializer : ComponentInitializer {

    override fun dependencies() = emptyList<Class<out ComponentInitializer>>()

    override fun create(context: Context) {
        (context.applicationContext as Application?)?.let { application ->
            ApplicationScope.scope.launch(Dispatchers.Default, block = ARouterInitAction(application))
        }
    }

}
