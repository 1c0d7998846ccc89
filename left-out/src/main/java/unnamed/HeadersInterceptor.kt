package unnamed

import java.util.Locale

class HeadersInterceptor : j64 {
    // thread-safe и вызывается единожды
    private val userAgent by lazy(ServiceFactory.userAgentProvider)

    override fun a(chain: sj6): es6 {
        val domain = AppIdentity.subdomain
        val slug = AppIdentity.pathId
        return chain.e
            .u()
            .apply {
                // Read on every request, so a change to the default locale applies to the next
                // call.
                c("Accept-Language", Locale.getDefault().toLanguageTag())
                c("User-Agent", userAgent)
                // Built from the subdomain, base domain and path id.
                c("Referer", "https://$domain.android.${ServiceLocator.baseDomain}/$slug")
            }.let { chain.b(it.a()) }
    }
}
