/*
 * Declares a source that reports readiness and a total duration, and returns segments by position.
 */
package unnamed;

public interface SeekableSource {
    boolean isReady();

    SegmentData getSegment(long position);

    long getDuration();
}
