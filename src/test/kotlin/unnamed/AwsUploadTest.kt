/*
 * Drives the upload host API through the Flutter engine's Dart-side messenger, using pigeon-named
 * channels and StandardMessageCodec as Dart code would. Handlers on the onStateChanged and
 * onProgress channels take the place of the Dart callbacks: they record every state list and keep
 * the last progress message, and each one replies listOf(null). The test pumps the main looper
 * until a COMPLETED state arrives. It then checks the state sequence, the final progress, the file
 * on the shared server, and that cancelling a finished upload answers false. A second upload, of a
 * file that does not exist, has to end in FAILED.
 */
package unnamed

import ai.obretec.magpie.AppRunner
import android.os.Looper
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.SharedServer

/** Job 9: from the app's start, uploadFile sent as Dart sends it puts the file on the upload server; progress and state come back to Dart. */
@RunWith(AppRunner::class)
class AwsUploadTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = SharedServer.server

    @Test
    fun uploadReachesServerAndReportsBack() {
        // This one messenger carries both directions: host() sends calls through it, and the
        // handlers below receive the callbacks the host sends back.
        val dart = FlutterRouter.flutterEngine!!.dartExecutor.dartSide
        val states = ArrayList<Any?>()
        var progress: Any? = null
        BasicMessageChannel<Any?>(dart, "dev.flutter.pigeon.flutter_module.AWSServiceFlutterApi.onStateChanged", StandardMessageCodec.INSTANCE)
            .setMessageHandler { message, reply -> states += message; reply.reply(listOf(null)) }
        BasicMessageChannel<Any?>(dart, "dev.flutter.pigeon.flutter_module.AWSServiceFlutterApi.onProgress", StandardMessageCodec.INSTANCE)
            .setMessageHandler { message, reply -> progress = message; reply.reply(listOf(null)) }
        val file = File(context.cacheDir, "clip.m4a").apply { writeBytes(ByteArray(200_000) { it.toByte() }) }

        // The reply is taken from the send callback before host returns, so an assertion against
        // listOf(null) holds only if the reply arrives during send; a void call that succeeds
        // replies with listOf(null).
        fun host(method: String, vararg args: Any?): Any? {
            var reply: Any? = null
            BasicMessageChannel<Any?>(dart, "dev.flutter.pigeon.flutter_module.AWSServiceHost.$method", StandardMessageCodec.INSTANCE)
                .send(args.toList()) { reply = it }
            return reply
        }
        assertEquals(listOf(null), host("uploadFile", "u1", file.path, "videos", "user/clip.m4a", "AKIA", "secret", "token"))
        // Both wait loops share this single 10 s deadline, so the second loop gets only the time
        // the first one left.
        val end = System.currentTimeMillis() + 10_000
        // idle() runs the messages posted to the main looper, which is how the state and progress
        // callbacks reach the handlers; the sleep gives the upload's background work time to run.
        while (states.lastOrNull() != listOf("u1", "COMPLETED", null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(listOf(listOf("u1", "IN_PROGRESS", null), listOf("u1", "COMPLETED", null)), states)
        // progress keeps only the last onProgress message; both of its counts equal the 200000
        // bytes written to the file.
        assertEquals("[u1, 200000, 200000]", progress.toString())
        // The server stores an upload under upload/, then the bucket argument, then the key, so
        // "videos" plus "user/clip.m4a" ends up at this path.
        assertEquals(file.readText(), File(server.root, "upload/videos/user/clip.m4a").readText())
        assertEquals(listOf(false), host("cancel", "u1"))

        // The file is never created, and the last argument is null here rather than a string.
        host("uploadFile", "u2", File(context.cacheDir, "missing.m4a").path, "videos", "missing.m4a", "AKIA", "secret", null)
        while ((states.last() as List<*>)[1] != "FAILED" && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Only the id and the state are compared; the third element of a failed state is not
        // checked.
        assertEquals(listOf("u2", "FAILED"), (states.last() as List<*>).take(2))
    }
}
