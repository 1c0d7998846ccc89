package unnamed

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Size
import android.view.Surface

/**
 * The video encoder's settings, as VideoExportProcessor fills them: instantiationType is the bitrate, matrix the
 * muxer, rotation the profile, workers the format, overlayRenderer the output size and cameraDrawer the callback that
 * gets the encoder's output format and answers the muxer track.
 */
class TextureRender(@JvmField val iFrameInterval: Int) {
    @JvmField var instantiationType = 0
    @JvmField var matrix: MediaMuxer? = null
    @JvmField var rotation = 0
    @JvmField var workers: MediaFormat? = null
    @JvmField var cameraDrawer: ProcessorCallback? = null
    @JvmField var overlayRenderer: Size? = null
    @JvmField var zoomFilter: Any? = null
}

/** Adds the encoder's track to the muxer, starts it and lets the audio thread go on. */
class ProcessorCallback(private val owner: VideoExportProcessor, private val kind: Int) : (MediaFormat) -> Int {
    override fun invoke(format: MediaFormat): Int {
        val muxer = owner.muxer!!
        owner.muxerTrackIndex = muxer.addTrack(format)
        muxer.start()
        owner.session.startLatch.countDown()
        return owner.muxerTrackIndex
    }
}

/**
 * Encodes what is drawn on its input surface and writes it into the muxer; stopFlag 1 ends the input and drains
 * the rest.
 */
class EncoderThread(private val config: TextureRender) : Thread("VideoEncoder") {
    @JvmField var surface: Surface? = null
    @JvmField @Volatile var stopFlag = 0
    @JvmField @Volatile var error: Throwable? = null
    @Volatile var isFinished = false
    private val codec: MediaCodec

    init {
        val format = config.workers!!
        val size = config.overlayRenderer!!
        format.setInteger(MediaFormat.KEY_WIDTH, size.width)
        format.setInteger(MediaFormat.KEY_HEIGHT, size.height)
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.instantiationType)
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.iFrameInterval)
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        surface = codec.createInputSurface()
        codec.start()
    }

    fun hasError(): Boolean = error != null

    override fun run() {
        val info = MediaCodec.BufferInfo()
        var track = -1
        var inputEnded = false
        try {
            while (true) {
                if (stopFlag != 0 && !inputEnded) {
                    codec.signalEndOfInputStream()
                    inputEnded = true
                }
                val index = codec.dequeueOutputBuffer(info, 10_000)
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = config.cameraDrawer!!.invoke(codec.outputFormat)
                } else if (index >= 0) {
                    val data = codec.getOutputBuffer(index)!!
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                        config.matrix!!.writeSampleData(track, data, info)
                    }
                    codec.releaseOutputBuffer(index, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
            isFinished = true
        } catch (e: Exception) {
            error = e
        } finally {
            codec.stop()
            codec.release()
            surface?.release()
        }
    }
}
