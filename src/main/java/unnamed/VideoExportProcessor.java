/*
 * Exports one video track. configure copies bitrate, profile and frame rate from the session
 * config and sets up the input format. prepareTracks selects the first video track and fixes an
 * even output size. run then either copies the track straight into the muxer or transcodes it. For
 * transcoding, setupEncoder creates an encoder thread whose input surface becomes the decoder's
 * output, so decoded frames are drawn into the encoder; run starts both threads, waits for the
 * decoder, signals the encoder to stop, joins it and finishes. The session config, read everywhere
 * as ExportConfig, is state shared by all of these steps.
 */
package unnamed;

import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Size;

import com.rennovel.foundation.log.Log;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public final class VideoExportProcessor extends BaseProcessThread {
    /**
     * In bitrate, profile and frameRate, 0 means unset; configure keeps the current value when the
     * config also holds 0.
     */
    public int bitrate, profile, frameRate, rotation, width, height;
    public StreamState decoder;
    public MuxerConfig session;
    public EncoderThread encoder;
    /**
     * Upper limit applied to the input format's frame rate before decoding; the static block sets
     * it to 30.
     */
    public static final int MAX_FRAME_RATE;
    public static final Log.Tag LOG_TAG = Log.Tag.Codec;

    @Override
    public final boolean hasError() {
        // Returns false until both threads exist, then true if either one reports an error.
        return ((this.encoder != null) && (this.decoder != null) && (this.encoder.hasError() || this.decoder.hasError()));
    }

    @Override
    public final int chunkSize() {
        // Size in bytes of one frame at one and a half bytes per pixel, the size of a 4:2:0 YUV
        // frame; 1920x1080 gives 3110400.
        return 3 * (this.height * this.width) / 2;
    }

    @Override // unnamed.BaseProcessThread
    public final void prepareTracks() {
        int trackCount = this.extractor.getTrackCount();
        // Stops at the first track whose mime starts with "video". A track without a mime type
        // throws before that point. If no video track exists, the format, index and dimensions
        // keep their previous values.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = this.extractor.getTrackFormat(i);
            String mime = trackFormat.getString("mime");
            Objects.requireNonNull(mime);
            if (mime.startsWith("video")) {
                this.inputFormat = trackFormat;
                this.trackIndex = i;
                this.width = trackFormat.getInteger("width");
                this.height = this.inputFormat.getInteger("height");
                // If the format has no rotation, the previous value is kept, which is 0 by
                // default.
                if (this.inputFormat.containsKey("rotation-degrees")) {
                    this.rotation = this.inputFormat.getInteger("rotation-degrees");
                }
                break;
            }
        }
        Object obj;
        if (((ExportConfig) this.session.config).outputSize == null) {
            Size size = new Size(this.width, this.height);
            int degrees = this.rotation;
            // Quarter turns swap the dimensions, so 1920x1080 at 90 degrees becomes 1080x1920; 180
            // degrees keeps the size.
            if (degrees == 90 || degrees == -90 || degrees == 270) {
                size = new Size(this.height, this.width);
            }
            ExportConfig config = (ExportConfig) this.session.config;
            obj = config;
            // Display size is filled only here, when no output size was configured.
            config.displaySize = size;
            ((ExportConfig) obj).outputSize = size;
        }
        ExportConfig currentConfig = (ExportConfig) this.session.config;
        obj = currentConfig;
        // For example, 1081x721 becomes 1080x720; this applies both to a configured size and to a
        // derived one.
        Size size2 = currentConfig.outputSize;
        // Round the output size down to even dimensions.
        ((ExportConfig) obj).outputSize = new Size((size2.getWidth() / 2) * 2, (size2.getHeight() / 2) * 2);
    }

    /**
     * Joins the encoder and decoder parts with a space. A missing thread contributes an empty
     * part, and a missing error leaves only the prefix, as in "encodeError:boom decodeError:".
     */
    public final String getErrorMessage() {
        String decodeMessage = "";
        String encodeMessage;
        if (this.encoder != null) {
            StringBuilder sb = new StringBuilder("encodeError:");
            Throwable c = this.encoder.error;
            encodeMessage = sb.append(c != null ? c.getMessage() : "").toString();
        } else {
            encodeMessage = "";
        }
        if (this.decoder != null) {
            StringBuilder sb2 = new StringBuilder("decodeError:");
            Throwable th = this.decoder.error;
            if (th != null) {
                decodeMessage = th.getMessage();
            }
            decodeMessage = sb2.append(decodeMessage).toString();
        }
        return encodeMessage + " " + decodeMessage;
    }

    /**
     * Reads inputFormat, muxer, trackIndex and the session, so configure and track selection must
     * have run first.
     */
    public final void setupEncoder() {
        // Collects the encoder settings: bitrate, muxer, profile, output format, callback and
        // output size are stored here before EncoderThread is created.
        TextureRender p = new TextureRender(2);
        p.instantiationType = this.bitrate;
        p.matrix = this.muxer;
        p.rotation = this.profile;
        MediaFormat i = this.inputFormat;
        MediaFormat mediaFormat = new MediaFormat();
        int targetRate = this.frameRate;
        // Frame rate priority is the configured rate, then the input's own rate, then 1; a config
        // of 0 with a 24 fps input gives 24.
        if (targetRate > 0) {
            mediaFormat.setInteger("frame-rate", targetRate);
        } else if (i.containsKey("frame-rate")) {
            mediaFormat.setInteger("frame-rate", i.getInteger("frame-rate"));
        } else {
            mediaFormat.setInteger("frame-rate", 1);
        }
        // The mime type falls back to video/avc when the input has none; a non-empty configured
        // mime type overrides either value below.
        if (i.containsKey("mime")) {
            mediaFormat.setString("mime", i.getString("mime"));
        } else {
            mediaFormat.setString("mime", "video/avc");
        }
        if (i.containsKey("width")) {
            mediaFormat.setInteger("width", i.getInteger("width"));
        }
        if (i.containsKey("height")) {
            mediaFormat.setInteger("height", i.getInteger("height"));
        }
        p.workers = mediaFormat;
        p.cameraDrawer = new ProcessorCallback(this, 15);
        ExportConfig config = (ExportConfig) this.session.config;
        p.overlayRenderer = config.outputSize;
        if (config.mimeType != null && !config.mimeType.isEmpty()) {
            MediaFormat outputFormat = (MediaFormat) p.workers;
            ExportConfig currentConfig = (ExportConfig) this.session.config;
            outputFormat.setString("mime", currentConfig.mimeType);
        }
        ((MediaFormat) p.workers).setInteger("max-bframes", 1);
        Objects.requireNonNull((ExportConfig) this.session.config);
        p.zoomFilter = null;
        EncoderThread encoderThread = new EncoderThread(p);
        this.encoder = encoderThread;
        // The decoder renders into this surface, so setup cannot continue without it.
        if (encoderThread.surface == null) {
            throw new RuntimeException("Encode Surface is null");
        }
        DecoderConfig decoderConfig = new DecoderConfig();
        decoderConfig.extractor = this.extractor;
        decoderConfig.trackIndex = this.trackIndex;
        // The rate is 0 when unknown. A rate above 30 is capped in the input format, but integer
        // keeps the original value for the comparison below.
        int integer = this.inputFormat.containsKey("frame-rate") ? this.inputFormat.getInteger("frame-rate") : 0;
        if (integer > MAX_FRAME_RATE) {
            this.inputFormat.setInteger("frame-rate", MAX_FRAME_RATE);
        }
        decoderConfig.format = this.inputFormat;
        decoderConfig.surface = this.encoder.surface;
        int requestedRate = this.frameRate;
        // Yields -1 when the requested rate equals the source rate, otherwise the requested rate,
        // which may be 0. A 60 fps source with a requested 30 gives 30 even though the format was
        // capped to 30.
        decoderConfig.targetFrameRate = requestedRate == integer ? -1 : requestedRate;
        decoderConfig.progress = this.session.progress;
        decoderConfig.outputSize = ((ExportConfig) this.session.config).outputSize;
        Objects.requireNonNull((ExportConfig) this.session.config);
        Objects.requireNonNull((ExportConfig) this.session.config);
        decoderConfig.rotation = this.rotation;
        decoderConfig.displaySize = ((ExportConfig) this.session.config).displaySize;
        decoderConfig.fillMode = ((ExportConfig) this.session.config).fillMode;
        decoderConfig.callback = new DecoderCallback(this);
        Objects.requireNonNull((ExportConfig) this.session.config);
        Objects.requireNonNull((ExportConfig) this.session.config);
        Objects.requireNonNull((ExportConfig) this.session.config);
        decoderConfig.effects = ((ExportConfig) this.session.config).effects;
        decoderConfig.timeOffset = -this.timeOffset;
        boolean isImage = Utils.isImage(((ExportConfig) this.session.config).input);
        decoderConfig.isImage = isImage;
        decoderConfig.sourceRange = ((ExportConfig) this.session.config).sourceRange;
        decoderConfig.cutRanges = ((ExportConfig) this.session.config).cutRanges;
        decoderConfig.input = (VideoInput) this.session.input;
        // Still images get a frame count computed from the input and the configured image
        // duration.
        if (isImage) {
            decoderConfig.imageFrames = BaseProcessThread.imageFrameCount(((ExportConfig) this.session.config).input, ((ExportConfig) this.session.config).imageDuration);
        }
        StreamState streamState = new StreamState(decoderConfig);
        this.decoder = streamState;
        streamState.callback = new DecoderCallback(this);
    }

    /**
     * Values of 0 in the config leave the current field values in place, so earlier settings act
     * as defaults.
     */
    public final void configure(MuxerConfig exportSession) throws IOException {
        this.session = exportSession;
        this.muxer = (MediaMuxer) exportSession.muxer;
        int configuredBitrate = ((ExportConfig) exportSession.config).bitrate;
        this.bitrate = configuredBitrate == 0 ? this.bitrate : configuredBitrate;
        int configuredProfile = ((ExportConfig) exportSession.config).profile;
        this.profile = configuredProfile == 0 ? this.profile : configuredProfile;
        int configuredFrameRate = ((ExportConfig) exportSession.config).frameRate;
        this.frameRate = configuredFrameRate == 0 ? this.frameRate : configuredFrameRate;
        setSource((VideoInput) exportSession.input);
        // A still image has no track to read, so a fixed avc input format is built at the
        // configured output size; that size must already be set in the config.
        if (Utils.isImage((VideoInput) exportSession.input)) {
            this.inputFormat = MediaFormat.createVideoFormat("video/avc", ((ExportConfig) exportSession.config).outputSize.getWidth(), ((ExportConfig) exportSession.config).outputSize.getHeight());
            this.inputFormat.setInteger("bitrate", 100000);
            this.inputFormat.setInteger("frame-rate", 1);
            this.inputFormat.setInteger("color-format", 21);
            this.inputFormat.setInteger("i-frame-interval", 5);
            return;
        }
        // For media input, inputFormat must be set by this point, otherwise configure fails with
        // IOException.
        if (this.inputFormat == null) {
            throw new IOException("Input Media Format is null");
        }
    }

    @Override
    public final void run() {
        // Without transcoding, the source format becomes a muxer track and samples are copied over
        // the configured cut ranges, with progress reported.
        if (!((ExportConfig) this.session.config).transcode) {
            // Once the muxer has started, the session's start latch is counted down, releasing any
            // thread waiting on it.
            this.muxerTrackIndex = this.muxer.addTrack(this.inputFormat);
            this.muxer.start();
            ((CountDownLatch) this.session.startLatch).countDown();
            copyTrack(((ExportConfig) this.session.config).cutRanges, ((ExportConfig) this.session.config).progressListener);
        } else {
            try {
                setupEncoder();
                this.decoder.start();
                this.encoder.start();
                try {
                    // The encoder's stop flag is set only after the decoder thread has ended.
                    Thread thread = this.decoder;
                    if (thread != null) {
                        thread.join();
                    }
                    EncoderThread encoderThread = this.encoder;
                    if (encoderThread != null) {
                        encoderThread.stopFlag = 1;
                        encoderThread.join();
                    }
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Release still happens after an interrupted wait. It is skipped when setup, start
                // or finish throws; those failures are only logged, so no exception leaves run.
                this.decoder.release();
            } catch (Exception e2) {
                Log.error(LOG_TAG, "MediaExportVideoProcessor error:" + e2);
            }
        }
        Log.info(LOG_TAG, "VideoProcessThread finished");
    }

    static {
        MAX_FRAME_RATE = 30;
    }
}
