// Stand-in for the Facebook SDK's sign-in client: the pending request, its outcome, and the listeners of the screen that hosts it.
package com.facebook.login

import android.app.Activity
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.AuthenticationToken
import com.facebook.internal.CallbackManagerImpl
import org.json.JSONObject

class LoginClient(var fragment: Fragment?) {
    var pendingRequest: Request? = null
    var onCompletedListener: OnCompletedListener? = null
    var backgroundProcessingListener: BackgroundProcessingListener? = null

    val activity: Activity? get() = fragment?.context as? Activity

    fun interface OnCompletedListener {
        fun onCompleted(result: Result)
    }

    interface BackgroundProcessingListener {
        fun onBackgroundProcessingStarted()
        fun onBackgroundProcessingStopped()
    }

    fun notifyBackgroundProcessingStart() {
        backgroundProcessingListener?.onBackgroundProcessingStarted()
    }

    fun complete(outcome: Result) {
        pendingRequest = null
        backgroundProcessingListener?.onBackgroundProcessingStopped()
        onCompletedListener?.onCompleted(outcome)
    }

    class Request(
        val loginBehavior: LoginBehavior,
        val permissions: Set<String>,
        val defaultAudience: DefaultAudience,
        val authType: String,
        val applicationId: String,
        val authId: String,
        val nonce: String?,
    ) {
        var isRerequest = false
        var messengerPageId: String? = null
        var resetMessengerState = false
        var isFamilyLogin = false
        var codeChallengeMethod: CodeChallengeMethod? = null
        private var skipAccountDeduplication = false

        /**
         * This is always false because nothing can set the flag, while the SDK's Request lets
         * callers set it.
         */
        fun shouldSkipAccountDeduplication() = skipAccountDeduplication
    }

    class Result(
        val request: Request?,
        val code: Code,
        val token: AccessToken?,
        val authenticationToken: AuthenticationToken?,
        val errorMessage: String?,
        val errorCode: String?,
    ) {
        enum class Code { SUCCESS, CANCEL, ERROR }

        companion object {
            @JvmStatic
            fun createErrorResult(request: Request?, errorType: String?, errorDescription: String?, errorCode: String?): Result {
                val message = listOfNotNull(errorType, errorDescription).joinToString(": ")
                return Result(request, Code.ERROR, null, null, message, errorCode)
            }
        }
    }

    companion object {
        @JvmStatic
        fun getLoginRequestCode() = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()

        /** A fresh end-to-end id for one sign-in attempt. */
        @JvmStatic
        fun getE2E(): String = JSONObject().put("init", System.currentTimeMillis()).toString()
    }
}

enum class LoginBehavior(private val allowsCustomTab: Boolean) {
    NATIVE_WITH_FALLBACK(true),
    NATIVE_ONLY(false),
    WEB_ONLY(true);

    fun allowsCustomTabAuth() = allowsCustomTab
}

enum class DefaultAudience(val nativeProtocolAudience: String?) {
    NONE(null),
    ONLY_ME("only_me"),
    FRIENDS("friends"),
    EVERYONE("everyone"),
}

enum class LoginTargetApp(private val targetApp: String) {
    FACEBOOK("facebook"),
    INSTAGRAM("instagram");

    override fun toString() = targetApp
}

enum class CodeChallengeMethod { S256, PLAIN }
