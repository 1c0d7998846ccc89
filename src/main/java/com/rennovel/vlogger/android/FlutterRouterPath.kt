package com.rennovel.vlogger.android

/**
 * The ARouter paths of the Flutter pages that native code opens: "/flutter" followed by the Flutter
 * route.
 */
enum class FlutterRouterPath(val path: String) {
    Home("/flutter/home"),
    TextToSpeech("/flutter/voice/text_to_speech_page"),
}
