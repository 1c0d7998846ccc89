package unnamed;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Size;
import android.view.Surface;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** What the video decoder reads (track, range, cuts) and where it draws (the encoder's surface). */
public final class DecoderConfig {
    public MediaExtractor extractor;
    public int trackIndex;
    public MediaFormat format;
    public Surface surface;
    /** -1 keeps the source's frame rate. */
    public int targetFrameRate;
    public Function1<Long, Unit> progress;
    public Size outputSize;
    public int rotation;
    public Size displaySize;
    public int fillMode;
    public DecoderCallback callback;
    public List<Object> effects;
    public long timeOffset;
    public boolean isImage;
    public TimeRange sourceRange;
    public VideoInput input;
    public int imageFrames;
    public List<CutRange> cutRanges;
}
