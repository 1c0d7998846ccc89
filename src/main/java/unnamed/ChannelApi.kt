package unnamed

/** Native-to-Dart analytics calls (Pigeon FlutterApi `AnalyticsServiceFlutter`). */
interface ChannelApi {
    fun saveEvent(eventNameArg: String, parametersArg: Map<Any?, Any?>?, callback: (Result<Any?>) -> Unit)
}
