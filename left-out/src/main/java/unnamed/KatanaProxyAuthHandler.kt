package unnamed

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class KatanaProxyAuthHandler : NativeLoginHandler {

    val loginName: String = "katana_proxy_auth"

    constructor(loginClient: LoginClient) : super(loginClient)
    constructor(source: Parcel) : super(source)

    override fun tryAuthorize(request: DialogContent): Int {
        // Custom tabs are asked for only when the flag is on, a browser package exists and the
        // request's behavior allows it.
        val useCustomTab = SdkFlags.customTabsEnabled
                && CustomTabSupport.browserPackage() != null
                && request.behavior.allowsCustomTabAuth()

        val e2e = E2eIds.next()
        val helper = NativeIntents.instance
        loginClient().activity()

        val applicationId = request.applicationId
        val permissions = request.permissions
        val rerequest = request.isRerequest()
        val audience = request.audience ?: AudienceLevel.NONE
        val clientState = clientState(request.authId)
        val authType = request.authType
        val pageId = request.pageId
        val resetState = request.resetState
        val familyLogin = request.familyLogin
        val skipDedupe = request.skipDedupe
        val nonce = request.nonce
        request.challengeMethod?.name

        // One proxy-auth intent per known native app that can handle it.
        var intents: List<Intent>? = null
        // Building is skipped while CrashGuard has NativeIntents disabled; any throw is handed to
        // CrashGuard and leaves intents null.
        if (!CrashGuard.isDisabled(NativeIntents::class.java)) {
            try {
                val collected = ArrayList<Intent>()
                for (appInfo in NativeIntents.appInfos) {
                    val intent = helper.proxyAuthIntent(
                        appInfo, applicationId, permissions, e2e, rerequest,
                        audience, clientState, authType, useCustomTab,
                        pageId, resetState, LoginTarget.FACEBOOK,
                        familyLogin, skipDedupe, nonce,
                    )
                    if (intent != null) {
                        // Apps that yield no intent are left out, so positions count only the
                        // built intents.
                        collected.add(intent)
                    }
                }
                intents = collected
            } catch (e: Throwable) {
                CrashGuard.handle(NativeIntents::class.java, e)
            }
        }

        // The e2e id is stored as an extra before any launch is tried.
        addExtra(e2e, "e2e")

        // Returns the 1-based position of the first intent that could be launched, or 0.
        for ((index, activityIntent) in intents!!.withIndex()) {
            RequestCodes.Login.toRequestCode()
            if (tryLaunch(activityIntent)) {
                return index + 1
            }
        }
        return 0
    }

    override fun describeContents(): Int = 0

    override fun getNameForLogging(): String = loginName

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KatanaProxyAuthHandler> = ParcelCreatorFactory(10)
    }
}
