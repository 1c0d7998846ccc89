/*
 * Sets the timeline's hovered clip to a video block from zero to the full duration in
 * milliseconds, or clears it when no URI exists.
 */
package unnamed

import unnamed.PlayerState

fun updateVideoTrack(viewModel: TimelineState, state: PlayerState) {
    viewModel.hoveredClip.value = state.videoUri?.let { uri -> // 동영상 URI
        val videoDurationMs = state.duration.value.inWholeMilliseconds.toInt()

        TimelineBlock(
            track = TrackType2.Video,
            range = 0..videoDurationMs,
            text = "Video",
            path = uri.toString()
        )
    }
}
