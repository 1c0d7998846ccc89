/*
 * Draws a custom zoom slider: a tick canvas, a round thumb, a value label shown while dragging,
 * and numeric labels under the track. All of these are placed by hand over an invisible Material
 * slider that takes the touch input. Thumb, ticks and labels share one position formula: the
 * value's fraction of the range times the track width. The caller owns the zoom value and the
 * label flag; the slider callbacks set the flag on each change and clear it when the drag ends.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.text.TextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor

@Composable
fun BoxWithConstraintsScope.ZoomSliderContent(
    horizontalZoomRange: ClosedFloatingPointRange<Float>,
    horizontalZoom: Float,
    isShowHorizontalZoom: MutableState<Boolean>,
    setHorizontalZoom: (Float) -> Unit,
    onHorizontalZoomFinished: () -> Unit
) {

    val tickStartValue = horizontalZoomRange.start
    val tickEndValue = horizontalZoomRange.endInclusive

    // The track is the box width minus one thumb, so a thumb at the maximum still ends inside the
    // box; a 316dp box gives a 300dp track.
    val thumbWidthDp = 16.dp
    // maxWidth is infinite when the width is unbounded
    val trackWidth = maxWidth - thumbWidthDp
    val rangeSpan = tickEndValue - tickStartValue
    // Thumb offset in dp from the left edge: range 1..5, zoom 3 and a 300dp track give (3-1)*300/4
    // = 150dp.
    val thumbOffset = (horizontalZoom - tickStartValue) * trackWidth.value / rangeSpan

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Canvas(modifier = Modifier.height(12.dp).width(trackWidth)) {
                // minor ticks every 0.05 of the zoom range
                val step = 0.05f
                // Ticks are 0.05 zoom units apart from the range start, so range 1..5 gives about
                // 80 lines.
                var value = tickStartValue
                while (value <= tickEndValue) {
                    // Range 1..5 on a 600px canvas puts value 3 at (3-1)/4*600 = 300px.
                    val x = (value - tickStartValue) / (tickEndValue - tickStartValue) * size.width
                    drawLine(Color.Gray, Offset(x, 0f), Offset(x, size.height))
                    value += step
                }
            }

            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(thumbWidthDp)
                    .offset { IntOffset(thumbOffset.dp.roundToPx(), 0) }
                    .background(MaterialTheme.colorScheme.surface, CircleShape)
                    .border(2.dp, MaterialTheme.colorScheme.primary, CircleShape)
            )

            // True only between a value change and the end of the drag, as the slider callbacks
            // below set it.
            if (isShowHorizontalZoom.value) {
                // Two decimals in the device locale: 1.5 shows as 1.50x, or 1,50x where the locale
                // uses a comma.
                val cu = String.format(Locale.getDefault(), "%.2fx", horizontalZoom)
                ZoomLabel(
                    text = cu,
                    modifier = Modifier
                        .width(48.dp)
                        .align(Alignment.CenterStart)
                        // centers the 48dp label over the 16dp thumb
                        .offset { IntOffset((thumbOffset - 16f).dp.roundToPx(), 0) },
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center
                )
            }

            // Drawn last in this box, the invisible slider sits on top and receives the touches.
            ZoomSlider(
                value = horizontalZoom,
                valueRange = horizontalZoomRange,
                onValueChange = { newValue ->
                    setHorizontalZoom(newValue)
                    isShowHorizontalZoom.value = true
                },
                onValueChangeFinished = {
                    onHorizontalZoomFinished()
                    isShowHorizontalZoom.value = false
                }
            )
        }

        // Clipping is off, so labels shifted half their width past either end of the track stay
        // visible.
        Box(
            modifier = Modifier
                .width(trackWidth)
                .graphicsLayer { clip = false },
            contentAlignment = Alignment.TopStart
        ) {
            // Two extra indices cover a fractional start and end: range 0.5..3.5 gives ceil(3)+2 =
            // 5, so i runs 0..5.
            val tickCount = ceil(rangeSpan).toInt() + 2
            for (i in 0..tickCount) {
                // Whole zoom levels from floor(start), clamped into the range; the 0.5..3.5
                // example labels 0.5x, 1.0x, 2.0x, 3.0x, 3.5x and 3.5x, the last two at one spot.
                val tickValue = (floor(tickStartValue) + i).coerceIn(tickStartValue, tickEndValue)
                ZoomLabel(
                    text = "${tickValue}x",
                    modifier = Modifier
                        .width(48.dp)
                        .offset {
                            // The thumb's formula again, so each label sits under its value on the
                            // track.
                            val x = (tickValue - tickStartValue) / (tickEndValue - tickStartValue) * trackWidth.value
                            // Subtracting 24dp, half the 48dp label width, centers the label on
                            // its tick.
                            IntOffset((x - 24f).dp.roundToPx(), 0)
                        },
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/** A label of the zoom slider. */
@Composable
fun ZoomLabel(text: String, modifier: Modifier, color: Color, style: TextStyle, textAlign: TextAlign) {
    Text(text, modifier, color = color, style = style, textAlign = textAlign)
}

/** The zoom slider's input: invisible, since ZoomSliderContent draws the track, ticks and thumb. */
@Composable
fun ZoomSlider(
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
) {
    // Transparent thumb and track colors keep the slider's drag handling while drawing nothing
    // over the custom visuals.
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        valueRange = valueRange,
        onValueChangeFinished = onValueChangeFinished,
        colors = SliderDefaults.colors(
            thumbColor = Color.Transparent,
            activeTrackColor = Color.Transparent,
            inactiveTrackColor = Color.Transparent,
        ),
    )
}
