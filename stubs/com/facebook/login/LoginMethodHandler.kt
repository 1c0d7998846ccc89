// Stand-in for the Facebook SDK's sign-in methods: the base of each way to sign in (its client, client state and logging
// extras, the access token read from a native app's reply) and the base of the methods that start a Facebook app.
package com.facebook.login

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import java.util.Date
import org.json.JSONObject

abstract class LoginMethodHandler : Parcelable {
    lateinit var loginClient: LoginClient
    var methodLoggingExtras: MutableMap<String, String?>? = null

    constructor(loginClient: LoginClient) {
        this.loginClient = loginClient
    }

    constructor(source: Parcel) {
        val extras = source.readBundle(javaClass.classLoader)
        methodLoggingExtras = extras?.keySet()?.associateWith { extras.getString(it) }?.toMutableMap()
    }

    abstract val nameForLogging: String

    abstract fun tryAuthorize(request: LoginClient.Request): Int

    open fun cancel() {}

    protected fun getClientState(authId: String): String =
        JSONObject().put("0_auth_logger_id", authId).put("3_method", nameForLogging).toString()

    protected fun addLoggingExtra(key: String, value: Any?) {
        val extras = methodLoggingExtras ?: HashMap<String, String?>().also { methodLoggingExtras = it }
        extras[key] = value?.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(Bundle().apply { methodLoggingExtras?.forEach { (key, value) -> putString(key, value) } })
    }

    companion object {
        /** The token in a Facebook app's reply bundle, or null when the reply has none. */
        @JvmStatic
        fun createAccessTokenFromNativeLogin(bundle: Bundle, source: AccessTokenSource, applicationId: String): AccessToken? {
            val token = bundle.getString("com.facebook.platform.extra.ACCESS_TOKEN")?.takeIf { it.isNotEmpty() } ?: return null
            val userId = bundle.getString("com.facebook.platform.extra.USER_ID")?.takeIf { it.isNotEmpty() } ?: return null
            val expiresSeconds = bundle.getLong("com.facebook.platform.extra.EXPIRES_SECONDS_SINCE_EPOCH", 0)
            val permissions = bundle.getStringArrayList("com.facebook.platform.extra.PERMISSIONS")
            return AccessToken(token, applicationId, userId, permissions, source, Date(expiresSeconds * 1000))
        }
    }
}

abstract class NativeAppLoginMethodHandler : LoginMethodHandler {
    constructor(loginClient: LoginClient) : super(loginClient)
    constructor(source: Parcel) : super(source)

    /** Starts the Facebook app's sign-in screen for a result; false when there is none to start. */
    protected fun tryIntent(intent: Intent?, requestCode: Int): Boolean {
        val activity = loginClient.activity
        if (intent == null || activity == null) return false
        return try {
            activity.startActivityForResult(intent, requestCode)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
