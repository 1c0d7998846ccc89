package unnamed

/** The version of the Flutter module that the app embeds. */
object FlutterSdkInfo {
    var version = ""
}
