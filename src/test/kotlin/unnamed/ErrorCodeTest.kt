/*
 * Checks two things against the app's context: server error codes turn into localized messages
 * through ErrorCode, and JsonHolder reads ServerConfigurations with defaults for fields the JSON
 * leaves out.
 */
package unnamed

import android.content.Context
import com.rennovel.foundation.network.ServerConfigurations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Job 25: server error codes become messages; server configurations read with their defaults. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ErrorCodeTest {
    private val context = RuntimeEnvironment.getApplication() as Context

    @Test
    fun codesBecomeMessages() {
        // Finds the first ErrorCode whose value equals the code; a code with no entry makes first
        // throw, which fails the test.
        fun message(code: Int) = ErrorCode.values().first { it.value == code }.localizedString(context)
        assertEquals("This account has been deleted.", message(1012))
        // Some codes share a message: 1077 reads like 1012, and 1013 like 1011.
        assertEquals(message(1012), message(1077))
        assertEquals(message(1011), message(1013))
        assertEquals("The referral code has expired.", message(1085))
        // This message carries its code's number.
        assertEquals("The operation failed (error 1032).", message(1032))
    }

    @Test
    fun serverConfigurationsDefaults() {
        // The same server object is used for every environment, so only the omitted fields can
        // differ.
        val server = """{"apiServerUrl":"http://127.0.0.1:1/api/","biServerUrl":"http://127.0.0.1:1/bi/"}"""
        val configs = JsonHolder.fromJson<ServerConfigurations>(
            ServerConfigurations::class.java,
            """{"development":$server,"staging":$server,"production":$server}"""
        )!!
        // webPortalUrl is not in the JSON, so it comes from the default; ossBucketName and test
        // stay null.
        assertEquals("https://localhost/", configs.production.webPortalUrl)
        assertNull(configs.production.ossBucketName)
        assertNull(configs.test)
        // With staging and production missing, fromJson gives null rather than a partial object.
        assertNull(JsonHolder.fromJson<ServerConfigurations>(ServerConfigurations::class.java, """{"development":$server}"""))
    }
}
