/*
 * Rewrites every outgoing OkHttp request with language, user agent and referer headers before
 * passing it down the chain.
 */
package unnamed

import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

class HeadersInterceptor : Interceptor {
    // thread-safe и вызывается единожды
    private val userAgent by lazy { ServiceFactory.userAgentProvider() as String }

    override fun intercept(chain: Interceptor.Chain): Response {
        val domain = AppIdentity.subdomain
        val slug = AppIdentity.pathId
        return chain.request()
            .newBuilder()
            .apply {
                header("Accept-Language", Locale.getDefault().toLanguageTag())
                header("User-Agent", userAgent)
                header("Referer", "https://$domain.android.${ServiceLocator.baseDomain}/$slug")
            }.let { chain.proceed(it.build()) }
    }
}
