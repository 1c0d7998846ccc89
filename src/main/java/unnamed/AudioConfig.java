package unnamed;

import android.media.MediaMuxer;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * What AudioProcessThread makes of an export: the input's sound, the voice clips and the BGM mixed into it, the cuts,
 * the padding after the input, and where it goes (the shared muxer, or a WAV/MP3 file).
 */
public final class AudioConfig {
    public VideoInput input;
    public AudioMixer2 voiceTracks = new AudioMixer2();
    public AudioMixer2 backgroundTracks = new AudioMixer2();
    public List<CutRange> cutSegments;
    public MediaMuxer muxer;
    /** Released once the muxer has started; the sound waits for it. */
    public CountDownLatch encoderReady;
    public ExportFormat outputType = ExportFormat.MP4;
    public String outputPath = "";
    public int channelCount = 1;
    /** Seconds of silence past the end of the input. */
    public double paddingSeconds;
    /** Silences the input's own sound. */
    public boolean muted;
    public float speed = 1f;
    public double mixerStart;
    public double mixerEnd;
    public double mixerShift;
    public Object metadata;
    /** Called with the encoded position in microseconds. */
    public Function1<Long, Unit> callback;
    public double audioProgress;
    public double videoProgress;
    public double totalProgress;
}
