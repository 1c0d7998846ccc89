/*
 * Rebuilds the editor's clip list around the request's background audio file. The clips are always
 * cleared. When bgmPath is set, one BGM block spanning the file's duration is added, and a copy of
 * the list goes to replaceSegments; otherwise replaceSegments is not called.
 */
package unnamed

import unnamed.PlayerState

class LoadBackgroundAudioTrack(
    private val editor: TimelineState,
    private val request: PlayerState
) {
    suspend fun load() {
        var totalDurationMs = 0

        request.bgmPath?.let { path ->
            val metadata = openMetadataFromPath(path)
            // use closes the metadata; the duration is cut to whole milliseconds, then to Int.
            totalDurationMs = metadata.use { it.getDuration().inWholeMilliseconds }.toInt()
        }

        val threads = editor.clips
        threads.clear()

        request.bgmPath?.let { path ->
            val fullRange = 0..totalDurationMs

            threads += TimelineBlock(
                blockId = "BackgroundAudio",
                range = fullRange,
                text = "Background Audio",
                track = TrackType2.BGM,
                path = path
            )

            val summaries = ArrayList(threads)
            editor.replaceSegments(summaries)
        }
    }
}
