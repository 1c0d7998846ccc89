/*
 * Routes only the first type-2 track to a BufferedTrackOutput over trackOutput; every other track,
 * including later type-2 tracks, gets a NoOpTrackSink.
 */
package unnamed

class ExtractorOutputAdapter(
    @JvmField val trackOutput: MediaRequestHub
) : ExtractorSink {
    @JvmField
    var videoTrackCreated = false

    override fun track(id: Int, type: Int): TrackSink {
        return if (type == 2 && !videoTrackCreated) {
            videoTrackCreated = true
            BufferedTrackOutput(trackOutput)
        } else {
            NoOpTrackSink()
        }
    }

    override fun endTracks() {}

    override fun onSeekMap(seekMap: SeekMapping) {}
}
