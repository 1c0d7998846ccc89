/*
 * Interface for a loadable media period: it is prepared with a callback, selects tracks, seeks,
 * reads discontinuities, discards buffered data and reports track groups and prepare errors.
 */
package unnamed;

public interface MediaPeriod extends ContinuousLoader {
    long getAdjustedSeekPositionUs(long positionUs, SeekParams seekParameters);

    long selectTracks(TrackSelectionItem[] selections, boolean[] mayRetainStreamFlags, SampleStreamSource[] streams, boolean[] streamResetFlags, long positionUs);

    void prepare(PrepareCallback cb, long positionUs);

    void maybeThrowPrepareError();

    long seekToUs(long positionUs);

    long readDiscontinuityUs();

    TrackGroups getTrackGroups();

    void discardBuffer(long positionUs, boolean toKeyframe);
}
