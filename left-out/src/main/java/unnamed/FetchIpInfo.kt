package unnamed

class FetchIpInfo {
    /**
     * Returns the service result untyped; callers must cast it.
     */
    suspend fun fetch(): Any? {
        // Created before the repository is looked up
        ServiceLocator()
        return ServiceRegistry.ipInfoApiLazy.value.getIpInfo("https://api-ipinfo.example")
    }
}
