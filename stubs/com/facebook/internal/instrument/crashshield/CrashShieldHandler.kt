// Stand-in for the Facebook SDK's crash shield: an object whose SDK code threw is marked and skipped from then on.
package com.facebook.internal.instrument.crashshield

import android.util.Log
import java.util.Collections
import java.util.WeakHashMap

object CrashShieldHandler {
    private val crashing = Collections.synchronizedMap(WeakHashMap<Any, Boolean>())

    @JvmStatic
    fun isObjectCrashing(o: Any): Boolean = crashing.containsKey(o)

    @JvmStatic
    fun handleThrowable(e: Throwable?, o: Any) {
        crashing[o] = true
        Log.w("CrashShieldHandler", "SDK code of $o failed and is turned off", e)
    }
}
