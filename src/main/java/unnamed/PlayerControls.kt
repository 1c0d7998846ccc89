/*
 * Composable playback controls. PlayerControls layers a position/duration readout, a play-pause
 * button and caller actions beneath a full-size TimelinePanel. DurationLabels puts a timeline
 * between position and duration labels in one row. Both format times with formatDuration.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import unnamed.PlayerState
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Composable
fun PlayerControls(
    modifier: Modifier = Modifier,
    mediaSource: PlayerState?,
    actions: @Composable RowScope.() -> Unit
) {
    Box(modifier.fillMaxSize()) {
        Box(Modifier.fillMaxSize().padding(top = 10.dp)) {
            // The readout appears only when a state is present; position is held in milliseconds
            // and converted to a Duration, while duration is already one.
            if (mediaSource != null) {
                Row(
                    modifier = Modifier
                        .align(AlignmentConstants.timeAlignment)
                        .padding(start = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = AlignmentConstants.timeVerticalAlignment
                ) {
                    val position = formatDuration(
                        mediaSource.position.longValue.toDuration(DurationUnit.MILLISECONDS)
                    )
                    Label(
                        position,
                        style = AppTheme.typography.caption,
                        color = AppTheme.colors.controlLabel
                    )
                    Label(
                        "/",
                        style = AppTheme.typography.caption,
                        color = AppTheme.colors.controlLabel
                    )

                    Label(
                        formatDuration(mediaSource.duration.value),
                        style = AppTheme.typography.caption,
                        color = AppTheme.colors.controlLabel
                    )
                }
            }
            // Without a state the button stays visible but disabled, and the safe call makes a
            // click do nothing.
            ControlButton(
                onClick = { mediaSource?.togglePlayback() },
                modifier = Modifier.align(AlignmentConstants.buttonAlignment),
                enabled = mediaSource != null
            ) {
                PlaybackIcon(mediaSource)
            }

            Row(
                modifier = Modifier.align(AlignmentConstants.actionsAlignment),
                verticalAlignment = AlignmentConstants.rowVerticalAlignment
            ) {
                actions()
            }
        }
        // Drawn after the inner box, so the timeline lies on top of the controls across the full
        // area.
        if (mediaSource != null)
            TimelinePanel(
                Modifier.fillMaxSize(),
                mediaSource
            )
    }
}

/**
 * The position label uses positionMs rather than the state, which only feeds the timeline.
 */
@Composable
fun DurationLabels(
    modifier: Modifier = Modifier,
    state: PlayerState,
    positionMs: Long,
    duration: Duration,
    actions: @Composable RowScope.() -> Unit
) {
    Row(
        modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = AlignmentConstants.rowVerticalAlignment
    ) {
        Label(
            formatDuration(positionMs.toDuration(DurationUnit.MILLISECONDS)),
            style = AppTheme.typography.caption,
            color = AppTheme.colors.timelineLabel
        )

        // Weight 1 gives the timeline all the width left after the labels and actions.
        TimelinePanel(Modifier.weight(1f), state)
        // A zero or negative duration shows a dash placeholder instead of a time.
        val durationText = if (duration > Duration.ZERO)
            formatDuration(duration)
        else
            "\u2014:\u2014"
        Label(
            durationText,
            style = AppTheme.typography.caption,
            color = AppTheme.colors.timelineLabel
        )
        actions()
    }
}
