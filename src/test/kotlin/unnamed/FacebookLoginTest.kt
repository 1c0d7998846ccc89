/*
 * Tests two sign-in handlers that report to one LoginClient, whose completion listener appends
 * each result to results in order. GetTokenLoginHandler reads a reply Bundle into a SUCCESS or
 * ERROR result, depending on whether the id token's nonce matches the request's.
 * KatanaProxyAuthHandler starts the ProxyAuth activity only once the package manager can resolve
 * it. LoginResultRegistry then passes that activity's result to a callback registered under the
 * login request code. The fields are built first and the init block runs after them, so the
 * provider is set up before each test body.
 */
package unnamed

import android.app.Activity
import android.content.ComponentName
import android.os.Bundle
import android.util.Base64
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.facebook.internal.CallbackManagerImpl
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 10: the sign-in methods on the Facebook SDK stand-in: nothing to start without a Facebook app, the reply read into a result. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FacebookLoginTest {
    /**
     * A set-up activity gives the client's fragment a host, and a package manager that the tests
     * can change.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = ArrayList<LoginClient.Result>()
    private val client = LoginClient(Fragment().also { FragmentManager(activity).add(it, null) }).apply { onCompletedListener = LoginClient.OnCompletedListener { results += it } }
    /**
     * The tests check the request's app id "app1" and its nonce "n0nce".
     */
    private val request = LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, setOf("email"), DefaultAudience.FRIENDS, "rerequest", "app1", "auth1", "n0nce")

    init {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "ai.obretec.magpie.FacebookInitProvider")
    }

    /**
     * Builds a three-part token. Its middle part is URL-safe, unwrapped Base64 of JSON that holds
     * only the nonce, and its first and last parts are fixed.
     */
    private fun idToken(nonce: String) = "e30." + Base64.encodeToString("""{"nonce":"$nonce"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP) + ".sig"

    @Test
    fun getTokenReplyBecomesResult() {
        val handler = GetTokenLoginHandler(client)
        // Here tryAuthorize starts nothing and returns 0, so the replies are fed to
        // handleResultBundle directly.
        assertEquals(0, handler.tryAuthorize(request))
        val reply = Bundle().apply {
            putString("com.facebook.platform.extra.ACCESS_TOKEN", "tok")
            putString("com.facebook.platform.extra.USER_ID", "u1")
            putString("com.facebook.platform.extra.ID_TOKEN", idToken("n0nce"))
        }
        handler.handleResultBundle(reply, request)
        // The same bundle with a different nonce must give the second result, ERROR.
        reply.putString("com.facebook.platform.extra.ID_TOKEN", idToken("other"))
        handler.handleResultBundle(reply, request)
        assertEquals(listOf(LoginClient.Result.Code.SUCCESS, LoginClient.Result.Code.ERROR), results.map { it.code })
        assertEquals("tok", results[0].token!!.token)
        assertEquals("n0nce", results[0].authenticationToken!!.nonce)
    }

    @Test
    fun katanaStartsInstalledFacebookApp() {
        // While no ProxyAuth activity is installed, tryAuthorize returns 0 and starts nothing.
        assertEquals(0, KatanaProxyAuthHandler(client).tryAuthorize(request))
        // Once the activity resolves, the same call returns 1 and starts it for a result.
        shadowOf(activity.packageManager).addActivityIfNotPresent(ComponentName("com.facebook.wakizashi", "com.facebook.katana.ProxyAuth"))
        assertEquals(1, KatanaProxyAuthHandler(client).tryAuthorize(request))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), started.requestCode)
        assertEquals("app1", started.intent.getStringExtra("client_id"))

        val registry = LoginResultRegistry()
        var delivered = -1
        (registry.callbackManager as CallbackManagerImpl).registerCallback(started.requestCode) { code, _ -> delivered = code; true }
        // onActivityResult returns true only because a callback handles this request code.
        assertTrue(registry.resultRegistry.onActivityResult(started.requestCode, Activity.RESULT_OK, null))
        assertEquals(Activity.RESULT_OK, delivered)
    }
}
