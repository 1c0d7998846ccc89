package unnamed

/** The Flutter bridge service that the app may provide through Koin. */
interface FlutterBridgeService
