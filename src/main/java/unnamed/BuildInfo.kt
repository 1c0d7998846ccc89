package unnamed

/** The app's build constants (as in the manifest). */
object BuildInfo {
    const val appName = "Magpie"
    const val versionName = "1.0"
    const val versionCode = 1
}
