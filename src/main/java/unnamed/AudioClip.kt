/*
 * Holds one immutable audio clip: its source file and URL, its playback pitch, speed and volume,
 * its loudness figures, and the span of it that plays.
 */
package unnamed

import java.io.File
import kotlin.ranges.OpenEndRange
import kotlin.time.Duration

data class AudioClip(
    val clipId: String,
    val file: File,
    val pitch: Double,
    val speed: Double,
    val volume: Double,
    val sentence: ClipMetadata,
    val balancedVolume: Double,
    val rms: Double,
    val url: String,
    val playRange: OpenEndRange<Duration>,
    val audioDuration: Duration,
)
