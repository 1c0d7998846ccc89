package unnamed;

import android.util.Size;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * What MediaExporter makes: the input, the output file and format, the cuts, the voice clips (audioClips) and the
 * BGM (videoClips) mixed into the sound, and the video encoding (size, bitrate, frame rate; transcode or copy).
 * Times are in microseconds, offset in seconds.
 */
public final class ExportConfig {
    public VideoInput input;
    public String outputPath = "";
    public ExportFormat format = ExportFormat.MP4;
    public List<CutRange> cutRanges;
    public ArrayList<AudioInfo> audioClips;
    public ArrayList<AudioInfo> videoClips;
    public Object metadata;
    /** Mutes the input's own sound, leaving only the mixed clips. */
    public boolean enhance;
    /** Seconds of silence past the end of the input. */
    public double offset;
    /** Mutes the input's own sound too: the output is the clips and the music alone. */
    public boolean audioOnly;
    /** The voice clips' volume factor (their volume came scaled by the music volume). */
    public float inverseVolume = 1f;
    /** Called with the written position in microseconds. */
    public Function1<Long, Unit> progressListener;

    public boolean transcode;
    public Size outputSize;
    public Size displaySize;
    public int bitrate;
    public int profile;
    public int frameRate;
    public String mimeType;
    public int fillMode;
    public List<Object> effects;
    public TimeRange sourceRange;
    public long imageDuration;
}
