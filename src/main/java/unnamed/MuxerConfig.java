package unnamed;

import android.media.MediaMuxer;

import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** One export's shared muxer, the latch released once the muxer has started, and its config and input. */
public final class MuxerConfig {
    public CountDownLatch startLatch;
    public ExportConfig config;
    public boolean enabled;
    public MediaMuxer muxer;
    public VideoInput input;
    public Function1<Long, Unit> progress;
}
