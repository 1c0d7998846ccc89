package ai.obretec.magpie

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CrashOnLaunchManager
import unnamed.FlutterRouter
import unnamed.JsonHolder
import java.nio.ByteBuffer

/**
 * The start command (README, "Start"): the app starts as Android starts it, in Robolectric (the manifest's
 * Application, then its launcher activity), and this prints what opened.
 *
 *     mvn -B -q test -Dtest=Start [-Dstart.launches=4] [-Dstart.send='<channel> <JSON list>'] [-Dstart.click=<text>]
 *
 * start.launches: this many launches of one version, each a new process that ends before it has run 10 s (the
 * last one is shown); start.send: plays the Dart side, sending the message on the channel with the standard
 * codec and printing the reply; start.click: clicks what shows that text on a native screen.
 */
@RunWith(AppRunner::class)
class Start {
    @Test
    fun start() {
        repeat(System.getProperty("start.launches", "1").toInt() - 1) { AppProcess.relaunch() }
        val prefs = CrashOnLaunchManager.preferences
        println("launch ${prefs.getInt("com.rennovel.safemode.CrashOnLaunchManager.count", 0)} of version " +
            "${prefs.getLong("com.rennovel.safemode.CrashOnLaunchManager.versionCode", 0)}, safe mode: ${CrashOnLaunchManager.inSafeMode}")
        val opened = AppProcess.launchMain()
        println("opened: ${opened?.javaClass?.name}")
        val engine = FlutterRouter.flutterEngine
        if (engine != null) {
            val dart = engine.dartExecutor.dartSide
            dart.setMessageHandler("flutter/navigation") { message, reply ->
                val call = StandardMethodCodec.INSTANCE.decodeMethodCall(message!!)
                println("Dart side, flutter/navigation: ${call.method} ${call.arguments}")
                reply.reply(null)
            }
            println("channels: " + (engine.dartExecutor.binaryMessenger as DartMessenger).channels.sorted().joinToString("\n  ", "\n  "))
            System.getProperty("start.send")?.let { send ->
                val (channel, json) = send.trim().split(Regex("\\s+"), 2)
                BasicMessageChannel<Any?>(dart, channel, StandardMessageCodec.INSTANCE).send(integral(JsonHolder.parser().adapter(Any::class.java).fromJson(json))) {
                    println("reply on $channel: $it")
                }
                AppProcess.idle()
            }
        }
        if (opened != null) {
            println(screenText(opened).joinToString("\n  ", "screen:\n  "))
            System.getProperty("start.click")?.let { text ->
                nodes(opened).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == text }
                    .config[SemanticsActions.OnClick].action!!.invoke()
                AppProcess.idle()
                println("after clicking $text: started ${shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity}")
            }
        }
    }

    /** JSON's numbers come as doubles: whole ones go to Dart's int (Int or Long), as Dart would send them. */
    private fun integral(value: Any?): Any? = when (value) {
        is Double -> if (value % 1.0 == 0.0) value.toLong().let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it } else value
        is List<*> -> value.map(::integral)
        is Map<*, *> -> value.mapValues { integral(it.value) }
        else -> value
    }

    companion object {
        /** The Compose semantics of the activity's screen (dialogs included), or none if it shows no ComposeView. */
        /** The activity's ComposeView, if it shows one. */
        fun composeView(activity: Activity): ComposeView? {
            fun find(view: View): ComposeView? = view as? ComposeView
                ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
            return find(activity.window.decorView)
        }

        fun nodes(activity: Activity): List<SemanticsNode> {
            val compose = composeView(activity) ?: return emptyList()
            AppProcess.idle(500)
            return compose.semanticsOwners.flatMap { it.getAllSemanticsNodes(true) }
        }

        fun screenText(activity: Activity): List<String> =
            nodes(activity).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
    }
}
