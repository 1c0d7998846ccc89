package unnamed

/** A span of the source to leave out of an export, in microseconds. */
data class CutRange(var start: Long, val label: String?, val duration: Long) {
    fun end(): Long = start + duration
}

/** The overlap of a cut and a clip, in microseconds. */
data class TimeRange(val start: Long, val duration: Long) {
    fun end(): Long = start + duration
}
