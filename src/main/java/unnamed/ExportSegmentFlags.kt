package unnamed

/** Which tracks are muted, and the BGM volume, as the project's track config saves them. */
data class ExportSegmentFlags(
    val bgmMuted: Boolean,
    val ttsMuted: Boolean,
    val recordMuted: Boolean,
    val speechMuted: Boolean,
    val bgmVolume: Double,
) {
    companion object {
        val DEFAULT = ExportSegmentFlags(false, false, false, false, 1.0)
    }
}
