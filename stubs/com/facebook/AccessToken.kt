// Stand-in for the Facebook SDK's sign-in tokens: an access token, where it came from, and the OpenID id token (a JWT whose
// payload must carry the request's nonce).
package com.facebook

import android.util.Base64
import java.util.Date
import org.json.JSONObject

enum class AccessTokenSource { NONE, FACEBOOK_APPLICATION_WEB, FACEBOOK_APPLICATION_NATIVE, FACEBOOK_APPLICATION_SERVICE, WEB_VIEW }

class AccessToken(
    val token: String,
    val applicationId: String,
    val userId: String,
    val permissions: Collection<String?>?,
    val source: AccessTokenSource,
    val expires: Date,
)

class AuthenticationToken(val token: String, expectedNonce: String) {
    val nonce: String

    init {
        val parts = token.split(".")
        require(parts.size == 3) { "Invalid IdToken string" }
        val payload = JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        nonce = payload.optString("nonce")
        require(nonce == expectedNonce) { "Invalid nonce" }
    }
}
