// Stand-in for the Facebook SDK's automatic purchase logging switch: automatic in-app purchase logging is off.
package com.facebook.appevents.internal

object AutomaticAnalyticsLogger {
    @JvmStatic
    fun isImplicitPurchaseLoggingEnabled() = false
}
