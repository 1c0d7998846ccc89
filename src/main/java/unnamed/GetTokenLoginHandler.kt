/*
 * A Facebook login method handler that gets a token through a NativeLoginHelper. tryAuthorize
 * creates and starts the helper, marks background processing as started and installs a completion
 * listener. That listener passes the result bundle to handleResultBundle, which builds a success
 * or error LoginClient.Result and completes the loginClient. cancel detaches the listener, so
 * results that arrive later are ignored.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.facebook.AccessTokenSource
import com.facebook.AuthenticationToken
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.internal.PlatformServiceClient
import com.facebook.login.LoginClient
import com.facebook.login.LoginMethodHandler
import com.facebook.login.LoginMethodHandler.Companion as LoginResultFactory

class GetTokenLoginHandler : LoginMethodHandler {

    /**
     * Holds the helper for the current attempt, or null when none is active.
     */
    var getTokenDialog: NativeLoginHelper? = null

    override val nameForLogging: String
        get() = "get_token"

    constructor(loginClient: LoginClient) : super(loginClient)

    constructor(source: Parcel) : super(source)

    override fun cancel() {
        getTokenDialog?.let {
            it.cancel()
            // The listener is cleared so that a late result cannot reach handleResultBundle after
            // cancel.
            it.setCompletedListener(null)
            getTokenDialog = null
        }
    }

    override fun describeContents() = 0

    /**
     * Returns 0 when the helper does not start; then background processing is never reported.
     * Returns 1 when the attempt is pending.
     */
    override fun tryAuthorize(request: LoginClient.Request): Int {
        val hostContext = loginClient.activity
        // The host activity is preferred, with the SDK application context as the fallback.
        val applicationContext: Context? = hostContext ?: FacebookSdk.getApplicationContext()
        getTokenDialog = NativeLoginHelper(
            applicationContext!!,
            65536,
            65537,
            20121101,
            request.applicationId,
            request.nonce
        )
        if (!(getTokenDialog?.start() ?: return 0)) return 0
        loginClient.notifyBackgroundProcessingStart()
        getTokenDialog?.setCompletedListener { result ->
            handleResultBundle(result!!, request)
        }
        return 1
    }

    /**
     * On success, idToken stays null unless both the ID_TOKEN extra and the request nonce are
     * non-empty. Any FacebookException becomes an error result built from
     * loginClient.pendingRequest, not from request.
     */
    fun handleResultBundle(result: Bundle, request: LoginClient.Request) {
        val loginResult = try {
            val token = LoginResultFactory.createAccessTokenFromNativeLogin(
                result,
                AccessTokenSource.FACEBOOK_APPLICATION_SERVICE,
                request.applicationId
            )
            val nonce = request.nonce
            val idTokenString = result.getString("com.facebook.platform.extra.ID_TOKEN")
            var idToken: AuthenticationToken? = null
            if (!idTokenString.isNullOrEmpty() && !nonce.isNullOrEmpty()) {
                try {
                    idToken = AuthenticationToken(idTokenString, nonce)
                } catch (e: Exception) {
                    // Rethrown as FacebookException so the outer catch turns it into an error result.
                    throw FacebookException(e.message)
                }

            }
            LoginClient.Result(request, LoginClient.Result.Code.SUCCESS, token, idToken, null, null)
        } catch (ex: FacebookException) {
            LoginClient.Result.createErrorResult(loginClient.pendingRequest, null, ex.message, null)
        }

        loginClient.complete(loginResult)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<GetTokenLoginHandler> = ParcelCreatorFactory(8)
    }
}
