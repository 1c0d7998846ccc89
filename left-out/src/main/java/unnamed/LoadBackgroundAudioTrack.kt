package unnamed

class LoadBackgroundAudioTrack(
    private val editor: TimelineState,
    private val request: AudioRequest2
) {
    suspend fun load() {
        // This stays 0 when there is no path. The value is truncated to Int milliseconds.
        var totalDurationMs = 0

        request.path?.let { path ->
            val metadata = path.openMetadataFromPath()
            totalDurationMs = metadata.use { it.duration().inWholeMilliseconds }.toInt()
        }

        val threads = editor.clips
        // Clips are cleared even without a path. In that case the track is left empty and
        // replaceSegments is not called.
        threads.clear()

        request.path?.let { path ->
            val fullRange = 0..totalDurationMs

            threads += TimelineBlock(
                blockId = "BackgroundAudio",
                range = fullRange,
                label = "Background Audio",
                trackType = TrackType2.BGM,
                path = path
            )

            val summaries = threads.map { TrackSummary(it.blockId, it.range, it.path) }
            editor.replaceSegments(summaries)
        }
    }
}
