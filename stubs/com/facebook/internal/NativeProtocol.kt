// Stand-in for the Facebook SDK's native protocol: the Facebook apps that can sign a user in, and the proxy-auth intent for
// one of them, given only when that app is installed here.
package com.facebook.internal

import android.content.Intent
import com.facebook.FacebookSdk
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginTargetApp

object NativeProtocol {
    class NativeAppInfo(val packageName: String)

    @JvmField
    val facebookAppInfoList = listOf(NativeAppInfo("com.facebook.katana"), NativeAppInfo("com.facebook.wakizashi"))

    @JvmStatic
    fun createProxyAuthIntent(
        appInfo: NativeAppInfo,
        applicationId: String,
        permissions: Collection<String?>,
        e2e: String,
        isRerequest: Boolean,
        defaultAudience: DefaultAudience,
        clientState: String,
        authType: String,
        ignoreAppSwitchToLoggedOut: Boolean,
        messengerPageId: String?,
        resetMessengerState: Boolean,
        targetApp: LoginTargetApp,
        isFamilyLogin: Boolean,
        shouldSkipAccountDedupe: Boolean,
        nonce: String?,
    ): Intent? {
        val intent = Intent()
            .setClassName(appInfo.packageName, "com.facebook.katana.ProxyAuth")
            .putExtra("client_id", applicationId)
            .putExtra("e2e", e2e)
            .putExtra("state", clientState)
            .putExtra("auth_type", authType)
            .putExtra("default_audience", defaultAudience.nativeProtocolAudience)
            .putExtra("target_app", targetApp.toString())
            .putExtra("nonce", nonce)
        if (permissions.isNotEmpty()) intent.putExtra("scope", permissions.joinToString(","))
        if (isRerequest) intent.putExtra("auth_type", "rerequest")
        return intent.takeIf { FacebookSdk.getApplicationContext().packageManager.resolveActivity(it, 0) != null }
    }
}

object CustomTabUtils {
    /** The package of an installed browser that supports custom tabs, or null. */
    @JvmStatic
    fun getChromePackage(): String? {
        val service = Intent("android.support.customtabs.action.CustomTabsService")
        return FacebookSdk.getApplicationContext().packageManager.queryIntentServices(service, 0).firstOrNull()?.serviceInfo?.packageName
    }
}
