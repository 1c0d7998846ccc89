package unnamed

/**
 * One input of a mixer: an audio file placed on the timeline. start and duration are microseconds;
 * a duration of 0 is filled in from the decoded file. pitch is in semitones and tempo a factor;
 * 0.0 leaves either unchanged.
 */
class AudioInfo {
    var path: String? = null
    var clipId: String? = null
    var type = AudioType.SINGLE
    var start = 0L
    var duration = 0L
    var pitch = 0.0
    var tempo = 0.0
    var useTempo = false
    var volume = 1.0
    var enabled = true

    /** The decoded or converted copy that the mixer reads, when one was made. */
    var outputPath: String? = null
    var startByte = 0L
    var lengthBytes = 0L

    fun end(): Long = start + duration
}

enum class AudioType {
    SINGLE,
}
