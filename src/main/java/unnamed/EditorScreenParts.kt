package unnamed

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.util.Size
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.darkColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/** The export quality choices (default, high) of the project's video, or null until they are read. */
@Composable
fun rememberVideoInfo(context: Context, uri: Uri?): State<Pair<EncodeParams?, EncodeParams?>?> {
    val info = remember(uri) { mutableStateOf<Pair<EncodeParams?, EncodeParams?>?>(null) }
    LaunchedEffect(uri) {
        if (uri != null) withContext(Dispatchers.IO) { VideoInfoLoader(context, uri, info).invoke(this) }
    }
    return info
}

/** The video track's format of [uri] (read off the main thread); null when it has none or can't be read. */
suspend fun readVideoDimensions(context: Context, uri: Uri): MediaFormat? = withContext(Dispatchers.IO) {
    val extractor = MediaExtractor()
    try {
        extractor.setDataSource(context, uri, null)
        MediaUtils2.findVideoTrack(extractor)
    } catch (e: IOException) {
        null
    } finally {
        extractor.release()
    }
}

/** The video's size as MediaUtils2 reads it from its format (crop box first); 0x0 without one. */
fun toVideoSize(format: MediaFormat?): Size = format?.let { MediaUtils2.getVideoSize(it) } ?: Size(0, 0)

/** Fullscreen turns the screen to the video's orientation; leaving it gives the orientation back. */
fun applyOrientation(context: Context, isLandscapeVideo: Boolean, isFullscreen: Boolean) {
    val activity = context as? Activity ?: return
    activity.requestedOrientation = when {
        !isFullscreen -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        isLandscapeVideo -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

/** Takes every touch, so nothing under it gets one; [onTouch] hears each. */
fun Modifier.consumeTouches(onTouch: () -> Unit): Modifier = pointerInput(Unit) {
    awaitPointerEventScope {
        while (true) {
            awaitPointerEvent().changes.forEach { it.consume() }
            onTouch()
        }
    }
}

/** Fullscreen's bar: leave fullscreen. */
@Composable
fun FullscreenControls(modifier: Modifier, playerState: PlayerState, onExit: () -> Unit) {
    Row(modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.End) {
        IconButton(onClick = onExit) { Icon(Icons.Default.Close, contentDescription = null, tint = Color.White) }
    }
}

/** Where the export quality picker hands the quality that the user tapped. */
fun interface ExportCallback {
    fun export(params: EncodeParams)
}

/**
 * The qualities that a video can be exported at (VideoInfoLoader's default and high choice, once when they are the
 * same), each a pill button in [colors] named by [label]; one that no encoder takes can't be tapped, the one tapped goes
 * to [callback]. A compiled-form body on [composer].
 */
@Suppress("UNCHECKED_CAST")
fun Utils.exportQualityPicker(colors: Colors, choices: Pair<*, *>, callback: ExportCallback, label: Function1<*, *>, composer: Composer, changed: Int) =
    composer.call {
        MaterialTheme(colors = colors) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                for (params in listOfNotNull(choices.first as EncodeParams?, choices.second as EncodeParams?).distinct()) {
                    Button(onClick = { callback.export(params) }, enabled = params.codecAvailable, shape = RoundedCornerShape(50)) {
                        Text((label as (EncodeParams) -> String)(params), style = AppTheme.typography.caption)
                    }
                }
            }
        }
    }

/**
 * Export: the video at one of the qualities read for it (with a video), the sound in one of the audio formats, or the
 * edits saved to the project. Playback pauses while it shows.
 */
@Composable
fun ExportPanel(
    videoInfo: Pair<EncodeParams?, EncodeParams?>?,
    onExportVideo: (EncodeParams) -> Unit,
    onSaveAudio: () -> Unit,
    onPause: () -> Unit,
    pageName: String,
    onExportAudio: (MimeTypeEnum) -> Unit,
) {
    LaunchedEffect(Unit) { onPause() }
    Column(
        Modifier.fillMaxWidth().background(AppTheme.colors.panelColor).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (videoInfo?.first != null) {
            AppText("Export video", style = AppTheme.typography.caption)
            val label = { params: EncodeParams -> "${params.size.width} x ${params.size.height}, ${params.fps} fps" }
            val colors = darkColors(primary = AppTheme.colors.accent, onPrimary = Color.White, surface = AppTheme.colors.panelColor)
            ExportLambda(colors, videoInfo, ExportCallback(onExportVideo), label, 0, 1).invoke(currentComposer, 0)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            for (format in MimeTypeEnum.entries) PillButton(text = format.name.uppercase(), onClick = { onExportAudio(format) })
        }
        PillButton(text = "Save", onClick = onSaveAudio)
    }
}
