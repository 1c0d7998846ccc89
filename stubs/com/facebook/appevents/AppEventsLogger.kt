// Stand-in for the Facebook SDK's app events: events are kept in the process (AppEventsLoggerImpl.loggedEvents) and logged to
// logcat, never sent to a server.
package com.facebook.appevents

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import java.math.BigDecimal
import java.util.Currency

class AppEventsLogger private constructor(context: Context) {
    val loggerImpl = AppEventsLoggerImpl(context)

    fun logEvent(eventName: String, parameters: Bundle?) = loggerImpl.logEvent(eventName, parameters)

    companion object {
        @JvmStatic
        fun newLogger(context: Context) = AppEventsLogger(context)

        @JvmStatic
        fun activateApp(application: Application, applicationId: String?) {
            // Only one activation event is logged here; the SDK's activateApp also starts tracking
            // activity lifecycle and sessions for the application.
            AppEventsLoggerImpl(application).logEvent("fb_mobile_activate_app", Bundle())
        }
    }
}

class AppEventsLoggerImpl(context: Context) {
    data class LoggedEvent(val name: String, val parameters: Bundle?, val isImplicit: Boolean)

    fun logEvent(eventName: String, parameters: Bundle?) = log(LoggedEvent(eventName, parameters, false))

    fun logPurchase(purchaseAmount: BigDecimal, currency: Currency, parameters: Bundle?, isImplicitlyLogged: Boolean) {
        val values = Bundle(parameters ?: Bundle())
        values.putString("fb_currency", currency.currencyCode)
        values.putDouble("_valueToSum", purchaseAmount.toDouble())
        log(LoggedEvent("fb_mobile_purchase", values, isImplicitlyLogged))
    }

    private fun log(event: LoggedEvent) {
        Log.d(TAG, "${event.name}: ${event.parameters}")
        loggedEvents += event
    }

    companion object {
        const val TAG = "AppEventsLoggerImpl"

        @JvmField
        val loggedEvents: MutableList<LoggedEvent> = java.util.Collections.synchronizedList(ArrayList())
    }
}
