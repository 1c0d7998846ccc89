package unnamed

fun updateVideoTrack(viewModel: TimelineState, state: AudioRequest2) {
    // A null video URI clears the block; otherwise the block spans from zero to the duration in
    // milliseconds.
    viewModel.videoBlock.value = state.videoUri?.let { uri -> // 동영상 URI
        val videoDurationMs = state.duration.inWholeMilliseconds.toInt()

        TimelineBlock(
            track = TrackType2.Video,
            range = 0..videoDurationMs,
            speaker = "Video",
            path = uri.toString()
        )
    }
}
