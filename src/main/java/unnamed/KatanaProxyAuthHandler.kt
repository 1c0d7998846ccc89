/*
 * Login method that tries to authorize by launching a proxy-auth intent at one of the known native
 * apps. tryAuthorize reads the request's fields and builds one intent per app entry through
 * NativeProtocol. It records e2e as a logging extra, then tries the intents in order and stops at
 * the first one tryIntent accepts. The Parcel constructor and CREATOR let the handler be rebuilt
 * from a Parcel.
 */
package unnamed

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.facebook.FacebookSdk
import com.facebook.internal.CallbackManagerImpl
import com.facebook.internal.CustomTabUtils
import com.facebook.internal.NativeProtocol
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginClient
import com.facebook.login.LoginTargetApp
import com.facebook.login.NativeAppLoginMethodHandler

class KatanaProxyAuthHandler : NativeAppLoginMethodHandler {

    val loginName: String = "katana_proxy_auth"

    constructor(loginClient: LoginClient) : super(loginClient)
    constructor(source: Parcel) : super(source)

    override fun tryAuthorize(request: LoginClient.Request): Int {
        // Custom-tab auth is requested only when all three hold: prefetching is on, a Chrome
        // package is found, and the login behavior allows it.
        val useCustomTab = FacebookSdk.hasCustomTabsPrefetching
                && CustomTabUtils.getChromePackage() != null
                && request.loginBehavior.allowsCustomTabAuth()

        // The same e2e value is put into every intent and into the logging extras.
        val e2e = LoginClient.getE2E()
        val helper = NativeProtocol
        loginClient.activity

        val applicationId = request.applicationId
        val permissions = request.permissions
        val rerequest = request.isRerequest
        // A missing audience is sent as NONE.
        val audience = request.defaultAudience ?: DefaultAudience.NONE
        val clientState = getClientState(request.authId)
        val authType = request.authType
        val pageId = request.messengerPageId
        val resetState = request.resetMessengerState
        val familyLogin = request.isFamilyLogin
        val skipDedupe = request.shouldSkipAccountDeduplication()
        val nonce = request.nonce
        request.codeChallengeMethod?.name

        // One proxy-auth intent per known native app that can handle it.
        var intents: List<Intent>? = null
        // Building is skipped while CrashShieldHandler has NativeProtocol disabled; any throw is handed to
        // CrashShieldHandler and leaves intents null.
        if (!CrashShieldHandler.isObjectCrashing(NativeProtocol::class.java)) {
            try {
                val collected = ArrayList<Intent>()
                for (appInfo in NativeProtocol.facebookAppInfoList) {
                    // Apps for which createProxyAuthIntent returns null are left out, so the list
                    // may be shorter than the app list or even empty.
                    val intent = helper.createProxyAuthIntent(
                        appInfo, applicationId, permissions, e2e, rerequest,
                        audience, clientState, authType, useCustomTab,
                        pageId, resetState, LoginTargetApp.FACEBOOK,
                        familyLogin, skipDedupe, nonce,
                    )
                    if (intent != null) {
                        collected.add(intent)
                    }
                }
                intents = collected
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, NativeProtocol::class.java)
            }
        }

        // e2e is logged even when no intent was built.
        addLoggingExtra("e2e", e2e)

        // Returns the 1-based position of the first intent that could be launched, or 0.
        for ((index, activityIntent) in intents.orEmpty().withIndex()) {
            CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
            // Every attempt uses the login request code. If the first intent fails and the second
            // launches, the result is 2. When intents stayed null because building was disabled or
            // threw, the loop makes no attempt and 0 is returned.
            if (tryIntent(activityIntent, LoginClient.getLoginRequestCode())) {
                return index + 1
            }
        }
        return 0
    }

    override fun describeContents(): Int = 0

    override val nameForLogging: String get() = loginName

    companion object {
        /**
         * Parcelable.Creator that Android uses to restore this handler from a Parcel, built by
         * ParcelCreatorFactory with argument 10.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<KatanaProxyAuthHandler> = ParcelCreatorFactory(10)
    }
}
