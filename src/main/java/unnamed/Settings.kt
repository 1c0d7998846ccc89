package unnamed

/** Developer settings, read from system properties ("-Dcom.rennovel.loglevel=2"); debugBuild is set by DebugUtilInitializer. */
object Settings {
    @Volatile
    var debugBuild = false

    @Suppress("UNCHECKED_CAST")
    fun <T> getOrDefault(default: T, key: String): T {
        val value = System.getProperty(key) ?: return default
        return when (default) {
            is Int -> value.toIntOrNull() ?: default
            is Long -> value.toLongOrNull() ?: default
            is Boolean -> value.toBooleanStrictOrNull() ?: default
            else -> value
        } as T
    }

    /** The base URL of the app's servers; it points at this machine. */
    fun serverUrl(): String = getOrDefault("http://localhost:8808/", "com.rennovel.server")
}
