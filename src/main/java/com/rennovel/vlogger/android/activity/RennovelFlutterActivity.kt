package com.rennovel.vlogger.android.activity

import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity

/**
 * The Flutter page container. It shows the cached engine and tells Flutter the route in "url", and
 * then the one in "NEXT_FLUTTER_ROUTE_KEY" when the page is brought forward for another route.
 */
class RennovelFlutterActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("url")?.let { flutterEngine?.navigationChannel?.pushRoute(it) }
        pushNextRoute(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        pushNextRoute(intent)
    }

    private fun pushNextRoute(intent: Intent) {
        intent.getStringExtra("NEXT_FLUTTER_ROUTE_KEY")?.let { flutterEngine?.navigationChannel?.pushRoute(it) }
    }
}
