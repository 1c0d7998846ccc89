package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.time.Duration.Companion.seconds

/** How an [AppDialog] sits: a tall sheet or a small alert. */
enum class DialogStyle { Sheet, Alert }

/** A dialog over the screen; it closes only through its content. */
@Composable
fun AppDialog(style: DialogStyle, options: DialogProperties = DialogProperties(), content: @Composable () -> Unit) {
    Dialog(onDismissRequest = {}, properties = options) {
        Surface(
            modifier = if (style == DialogStyle.Sheet) Modifier.fillMaxWidth().fillMaxHeight(0.8f) else Modifier,
            shape = RoundedCornerShape(16.dp),
        ) { content() }
    }
}

/** After the microphone was denied: why it is needed, and a button that opens the app's settings to allow it. */
@Composable
fun PermissionRationale(onDismiss: () -> Unit) {
    val context = LocalContext.current
    Column(Modifier.padding(24.dp)) {
        Text(stringResource(R.string.dialog_open_audio_setting), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.dialog_audio_permission), Modifier.padding(vertical = 16.dp))
        Row(Modifier.align(Alignment.End)) {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_not_now)) }
            TextButton(onClick = { onDismiss(); context.openAppSettings() }) { Text(stringResource(R.string.dialog_go_to_settings)) }
        }
    }
}

/** The recognition language of the recording: the editor's language list, confirmed by its check button. */
@Composable
fun LanguagePicker(selected: AsrLanguage?, onSelect: (AsrLanguage) -> Unit) = MediaUtils.languagePicker(
    whichLanguages = selected,
    availableLanguages = null,
    supportedLanguages = AsrLanguage.entries.toSet(),
    onSelect = onSelect,
    showAutoDetect = false,
)

object TimeFormat {
    fun formatSeconds(seconds: Int): String = formatDuration(seconds.seconds)
}

fun ColorScheme.primaryGradient(): Brush = Brush.linearGradient(listOf(primary, tertiary))

/** Paints the text that it draws with [brush]. */
fun Modifier.gradientText(brush: Brush): Modifier = graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    .drawWithContent {
        drawContent()
        drawRect(brush, blendMode = BlendMode.SrcAtop)
    }
