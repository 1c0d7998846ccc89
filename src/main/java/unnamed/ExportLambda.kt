/*
 * Acts as a two-argument callback whose kind field picks one of three jobs: drawing the export
 * quality picker composable, opening VideoExportActivity with encode settings as intent extras, or
 * running an ExportTask on an IO coroutine. The four Any fields hold different objects for each
 * kind, so the casts in a branch only succeed when the creator stored matching types.
 */
package unnamed

import android.content.Context
import android.content.Intent
import androidx.compose.material.Colors
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.rennovel.voice.export.VideoExportActivity
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.PlayerState

// kind selects which of the captured calls this lambda performs
class ExportLambda(
    val owner: Any,
    val state: Any,
    val context: Any,
    val extra: Any,
    val rotation: Int,
    val kind: Int,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            // Kind 1 is the export quality picker, a composable body called with (composer, changed).
            1 -> {
                (first as Composer)
                val changed = (second as Number).toInt()
                this.render(composer = first, changed = changed)
            }
            2 -> {
                (first as EncodeParams)
                val batterySaver = (second as Number).toFloat()

                val viewModel = owner as AudioEditorViewModel
                val allIds = viewModel.getAllClipIds()
                val state = state as PlayerState
                // Export goes ahead only if there is a video, background music or at least one
                // clip; otherwise nothing happens and Unit is still returned.
                if (state.videoUri != null || state.bgmPath != null || allIds.isNotEmpty()) {
                    val ctx = context as Context
                    val folder = extra as String
                    // ClipInfo bundles the chosen size, frame rate and bitrate with the float
                    // argument and rotation.
                    val encodeConfig = ClipInfo(
                        first.size.width,
                        first.size.height,
                        first.fps,
                        first.bitrateBps,
                        batterySaver,
                        rotation,
                    )
                    val exportIntent = Intent(ctx, VideoExportActivity::class.java).apply {
                        // The URI is turned into a nullable String, so with no video a null extra
                        // is still put under this key.
                        putExtra("export_video_path", state.videoUri?.toString() as String?)
                        putExtra("export_bgm_path", state.bgmPath)
                        putExtra("export_project_folder", folder)
                        putExtra("export_config", encodeConfig)
                    }
                    ctx.startActivity(exportIntent)
                }
            }
            else -> {
                (first as MimeTypeEnum)
                val factor = (second as Number).toFloat()

                val viewModel = owner as AudioEditorViewModel
                val allIds = viewModel.getAllClipIds()
                val state = state as PlayerState
                if (state.videoUri != null || state.bgmPath != null || allIds.isNotEmpty()) {
                    val scope = context as CoroutineScope
// In this branch context holds the scope and extra holds the Context, the reverse of the intent
// branch, and the task object itself is the launched block.
ExportTask(state, viewModel, extra as Context, first, allIds, factor, rotation, null).apply {
                        scope.launch(Dispatchers.IO, block = this)
                    }
                }
            }
        }
        return Unit
    }

    /**
     * Here rotation carries the composable's changed flags; or 1 sets the lowest bit before
     * updateChangedFlags.
     */
    fun render(composer: Composer, changed: Int) {
        Utils.exportQualityPicker(
            this.owner as Colors,
            this.state as Pair<*, *>,
            this.context as ExportCallback,
            this.extra as Function1<*, *>,
            composer,
            updateChangedFlags(this.rotation or 1)
        )
    }
}
