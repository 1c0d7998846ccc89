package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.dp
import kotlin.time.Duration

/** Where PlayerControls puts its parts: the time on the left, the play button in the middle, the actions on the right. */
object AlignmentConstants {
    val timeAlignment = Alignment.CenterStart
    val timeVerticalAlignment = Alignment.CenterVertically
    val buttonAlignment = Alignment.Center
    val actionsAlignment = Alignment.CenterEnd
    val rowVerticalAlignment = Alignment.CenterVertically
}

/** "m:ss", or "h:mm:ss" from an hour on. */
fun formatDuration(duration: Duration): String {
    val seconds = duration.inWholeSeconds
    val h = seconds / 3600
    val m = seconds / 60 % 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

@Composable
fun ControlButton(onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, content: @Composable () -> Unit) {
    IconButton(onClick = onClick, modifier = modifier, enabled = enabled, content = content)
}

private val PauseIcon = materialIcon(name = "Pause") {
    materialPath {
        moveTo(6f, 19f); horizontalLineTo(10f); verticalLineTo(5f); horizontalLineTo(6f); close()
        moveTo(14f, 5f); verticalLineTo(19f); horizontalLineTo(18f); verticalLineTo(5f); close()
    }
}

/** Pause while the player plays, play otherwise. */
@Composable
fun PlaybackIcon(state: PlayerState?) {
    if (state?.isPlaying?.value == true) {
        Icon(PauseIcon, contentDescription = "Pause")
    } else {
        Icon(Icons.Default.PlayArrow, contentDescription = "Play")
    }
}

/**
 * The seek bar: where the player stands in the duration; moving it seeks. It keeps to the 10 dp strip above the
 * controls (the slider's taller touch area is clipped to it), so the buttons below keep their taps.
 */
@Composable
fun TimelinePanel(modifier: Modifier, state: PlayerState) {
    val duration = state.duration.value
    Box(modifier) {
        Slider(
            value = if (duration > Duration.ZERO) state.position.longValue.toFloat() / duration.inWholeMilliseconds else 0f,
            onValueChange = { state.seekTo(duration * it.toDouble()) },
            modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().height(10.dp).clipToBounds(),
            enabled = duration > Duration.ZERO,
        )
    }
}
