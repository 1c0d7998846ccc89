/*
 * Returns the result of ServiceRegistry's lazily created IP-info API, called with a value read
 * through Settings.getOrDefault.
 */
package unnamed

class FetchIpInfo {
    suspend fun fetch(): Any? {
        return ServiceRegistry.ipInfoApiLazy.value.getIpInfo(Settings.getOrDefault("https://api-ipinfo.example", "com.rennovel.ipinfo"))
    }
}
