/*
 * Checks a normal, non-safe-mode start end to end. The launcher activity finishes and opens a
 * RennovelFlutterActivity on the cached FlutterBoost engine. The Dart side then receives the
 * initial route and a push of "/home", and the plugins' channels are registered on the engine's
 * messenger. The test also checks that the Boost activity tracking points at the open page and
 * that Koin hands out one object for two bound types.
 */
package ai.obretec.magpie

import com.rennovel.vlogger.android.activity.RennovelFlutterActivity
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import unnamed.BoostConfigHolder
import unnamed.CrashOnLaunchManager
import unnamed.DatabaseHelper
import unnamed.FlutterRouter
import unnamed.VoiceFlutterBridgeManager

@RunWith(AppRunner::class)
class StartTest {
    @Test
    fun startOpensTheFlutterHomeRouteOnTheEngineWithThePluginsChannels() {
        // Safe mode must be off at first launch, otherwise no engine would exist.
        assertEquals(false, CrashOnLaunchManager.inSafeMode)
        val page = AppProcess.launchMain()!!
        // The launcher only forwards to the Flutter page and finishes itself.
        assertTrue(AppProcess.launcher!!.isFinishing)
        assertEquals(RennovelFlutterActivity::class.java, page.javaClass)
        val engine = FlutterRouter.flutterEngine!!
        // FlutterRouter's engine and the cache entry under this id must be the same instance.
        assertSame(engine, FlutterEngineCache.getInstance().get("flutter_boost_default_engine"))
        val navigation = mutableListOf<String>()
        // The two navigation messages sent during launch are delivered once this handler is set,
        // as the assertion directly after shows.
        engine.dartExecutor.dartSide.setMessageHandler("flutter/navigation") { message, reply ->
            StandardMethodCodec.INSTANCE.decodeMethodCall(message!!).let { navigation += "${it.method} ${it.arguments}" }
            reply.reply(null)
        }
        assertEquals(listOf("setInitialRoute /", "pushRoute /home"), navigation)
        // Each listed channel name must have a handler registered on the Dart messenger.
        val channels = (engine.dartExecutor.binaryMessenger as DartMessenger).channels
        for (channel in listOf(
            "dev.flutter.pigeon.flutter_module.AWSServiceHost.uploadFile",
            "dev.flutter.pigeon.video_utils.VideoUtilsHost.getMediaMetadata",
            "dev.flutter.pigeon.voice.VoiceHost.emitModifiedResult",
            "dev.flutter.pigeon.audio_extract.AudioExtractHost.extract",
            "dev.flutter.pigeon.vs_in_app_purchase.PaymentManagerPlugin.purchase",
            "flutter_facebook_sdk",
        )) assertTrue(channel, channel in channels)
        // The activity callbacks follow the pages, and the main module's bridge answers for its bound types.
        assertSame(page, BoostConfigHolder.instance.topActivity)
        // VoiceFlutterBridgeManager and DatabaseHelper resolve to one shared instance.
        assertSame(
            KoinJavaComponent.get<VoiceFlutterBridgeManager>(VoiceFlutterBridgeManager::class.java),
            KoinJavaComponent.get<DatabaseHelper>(DatabaseHelper::class.java),
        )
    }
}
