// Stand-in for Android's ComposeView: composes with the real Compose runtime into a skia scene that is
// recomposed and drawn on the main looper (one frame each 16 ms while anything is invalid); touches reach it as pointer events.
package androidx.compose.ui.platform

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.scene.ComposeScene
import androidx.compose.ui.scene.ComposeScenePointer
import androidx.compose.ui.scene.ComposeSceneContext
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import kotlinx.coroutines.android.asCoroutineDispatcher
import java.util.concurrent.atomic.AtomicBoolean
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Surface
import java.io.File

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

val LocalConfiguration = staticCompositionLocalOf<Configuration> { error("CompositionLocal LocalConfiguration not present") }

@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
class ComposeView(context: Context) : View(context) {
    private val handler = Handler(Looper.getMainLooper())
    private val metrics = context.resources.displayMetrics
    private val surface = Surface.makeRasterN32Premul(metrics.widthPixels, metrics.heightPixels)
    private var scene: ComposeScene? = null
    private var framePosted = false
    private val resumed = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    }
    /** The screen's semantics (one owner per layer, dialogs included), for a run to find text and click. */
    val semanticsOwners = mutableListOf<SemanticsOwner>()
    private val sceneContext = object : ComposeSceneContext {
        override val platformContext = object : PlatformContext by PlatformContext.Empty {
            override val windowInfo = object : WindowInfo {
                override val isWindowFocused = true
                override val containerSize = IntSize(metrics.widthPixels, metrics.heightPixels)
            }
            override val semanticsOwnerListener = object : PlatformContext.SemanticsOwnerListener {
                override fun onSemanticsOwnerAppended(semanticsOwner: SemanticsOwner) { semanticsOwners += semanticsOwner }
                override fun onSemanticsOwnerRemoved(semanticsOwner: SemanticsOwner) { semanticsOwners -= semanticsOwner }
                override fun onSemanticsChange(semanticsOwner: SemanticsOwner) {}
                override fun onLayoutChange(semanticsOwner: SemanticsOwner, semanticsNodeId: Int) {}
            }
        }
    }
    private val frame = Runnable {
        framePosted = false
        renderFrame()
    }

    fun setContent(content: @Composable () -> Unit) {
        ensureGlobalSnapshotApply()
        val owner = context
        val scene = scene ?: CanvasLayersComposeScene(
            density = Density(metrics.density, context.resources.configuration.fontScale),
            size = IntSize(metrics.widthPixels, metrics.heightPixels),
            coroutineContext = handler.asCoroutineDispatcher(),
            composeSceneContext = sceneContext,
            invalidate = ::scheduleFrame,
        ).also { scene = it }
        scene.setContent {
            CompositionLocalProvider(
                LocalContext provides owner,
                LocalConfiguration provides owner.resources.configuration,
                LocalLifecycleOwner provides (owner as? LifecycleOwner ?: resumed),
            ) {
                val store = owner as? ViewModelStoreOwner
                if (store != null) {
                    CompositionLocalProvider(LocalViewModelStoreOwner provides store, content = content)
                } else {
                    content()
                }
            }
        }
        scheduleFrame()
    }

    private fun scheduleFrame() {
        if (!framePosted) {
            framePosted = true
            handler.postDelayed(frame, 16)
        }
    }

    private fun renderFrame() {
        val scene = scene ?: return
        surface.canvas.clear(0xFFFFFFFF.toInt())
        scene.render(surface.canvas.asComposeCanvas(), SystemClock.uptimeMillis() * 1_000_000)
    }

    /** Draws the current frame and writes it as a PNG, so a run can look at the screen. */
    fun writePng(file: File): File {
        renderFrame()
        file.parentFile?.mkdirs()
        file.writeBytes(surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG)!!.bytes)
        return file
    }

    /**
     * A touch goes to the composition as Compose's pointer events (press, move, release) with every pointer of the
     * event; the one that goes up is no longer pressed.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val type = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> PointerEventType.Press
            MotionEvent.ACTION_MOVE -> PointerEventType.Move
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> PointerEventType.Release
            else -> return false
        }
        val up = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        val pointers = (0 until event.pointerCount).map { i ->
            val pressed = if (up >= 0) i != up else type != PointerEventType.Release
            ComposeScenePointer(PointerId(event.getPointerId(i).toLong()), Offset(event.getX(i), event.getY(i)), pressed, PointerType.Touch)
        }
        scene?.sendPointerEvent(type, pointers, timeMillis = event.eventTime)
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacks(frame)
        scene?.close()
        scene = null
    }

    private companion object {
        private var started = false
        private val applyScheduled = AtomicBoolean(false)

        /** As Android's GlobalSnapshotManager: state written outside a composition is applied on the main looper, so screens recompose. */
        fun ensureGlobalSnapshotApply() {
            // a post that the main looper dropped unrun (its queue reset) must not hold back the next screen's
            applyScheduled.set(false)
            if (started) return
            started = true
            // Compose desktop's own manager would apply these on the AWT event thread, racing the main looper's frames:
            // it is marked started, so that only the main looper applies them, as on Android.
            val manager = Class.forName("androidx.compose.ui.platform.GlobalSnapshotManager")
            val flags = manager.getDeclaredField("globalSnapshotManager\$VolatileWrapper\$atomicfu\$private").apply { isAccessible = true }.get(null)
            flags.javaClass.getDeclaredField("started\$volatile").apply { isAccessible = true }.setInt(flags, 1)
            val main = Handler(Looper.getMainLooper())
            Snapshot.registerGlobalWriteObserver {
                if (applyScheduled.compareAndSet(false, true)) {
                    main.post {
                        applyScheduled.set(false)
                        Snapshot.sendApplyNotifications()
                    }
                }
            }
        }
    }
}
