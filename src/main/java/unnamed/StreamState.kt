package unnamed

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.MediaCodec
import android.media.MediaFormat

/** Hands each drawn frame's time in the output to the export's progress listener. */
class DecoderCallback(private val owner: VideoExportProcessor) : (Long) -> Unit {
    override fun invoke(timeUs: Long) {
        owner.session.config?.progressListener?.invoke(timeUs)
    }
}

/**
 * Decodes the video track onto the encoder's surface, turned by rotation and scaled into outputSize by fillMode
 * (FrameRenderer), leaving out the cuts and the frames past the target frame rate; an image input is drawn
 * imageFrames times instead.
 */
class StreamState(private val config: DecoderConfig) : Thread("VideoDecoder") {
    @JvmField var callback: DecoderCallback? = null
    @JvmField @Volatile var error: Throwable? = null
    @Volatile var isFinished = false
    private var codec: MediaCodec? = null

    fun hasError(): Boolean = error != null

    override fun run() {
        try {
            if (config.isImage) drawImage() else decode()
            isFinished = true
        } catch (e: Exception) {
            error = e
        }
    }

    private fun decode() {
        val format = config.format!!
        // The decoder renders to the renderer's texture; the renderer draws each shown frame onto the encoder's surface.
        val renderer = FrameRenderer(
            config.surface!!, config.outputSize!!, format.getInteger(MediaFormat.KEY_WIDTH),
            format.getInteger(MediaFormat.KEY_HEIGHT), config.rotation, config.fillMode
        )
        try {
            decode(format, renderer)
        } finally {
            // The codec before the surface it renders to, on this thread, which holds the renderer's EGL context.
            release()
            renderer.release()
        }
    }

    private fun decode(format: MediaFormat, renderer: FrameRenderer) {
        val extractor = config.extractor!!
        val cuts = config.cutRanges.orEmpty()
        val range = config.sourceRange
        if (range != null) extractor.seekTo(range.start, android.media.MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        this.codec = codec
        // A decoder given the source's rotation-degrees turns its output surface's buffers itself; the renderer
        // turns them by config.rotation instead, so the decoder gets none.
        format.setInteger(MediaFormat.KEY_ROTATION, 0)
        codec.configure(format, renderer.surface, null, 0)
        codec.start()
        val info = MediaCodec.BufferInfo()
        val frameGap = if (config.targetFrameRate > 0) 1_000_000L / config.targetFrameRate else 0L
        var lastTime = Long.MIN_VALUE
        var inputEnded = false
        while (true) {
            if (!inputEnded) {
                val index = codec.dequeueInputBuffer(10_000)
                if (index >= 0) {
                    val size = extractor.readSampleData(codec.getInputBuffer(index)!!, 0)
                    val time = extractor.sampleTime
                    if (size < 0 || range != null && time > range.start + range.duration) {
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputEnded = true
                    } else {
                        codec.queueInputBuffer(index, 0, size, time, 0)
                        extractor.advance()
                    }
                }
            }
            val index = codec.dequeueOutputBuffer(info, 10_000)
            if (index < 0) continue
            val time = info.presentationTimeUs + config.timeOffset
            val shown = info.size > 0 && (range == null || time >= range.start) &&
                !TrimUtils.findTrimAt(cuts, time).first && (lastTime == Long.MIN_VALUE || time - lastTime >= frameGap)
            if (shown) {
                val outTime = time - (range?.start ?: 0L) - cuts.filter { it.end() < time }.sumOf { it.duration }
                codec.releaseOutputBuffer(index, true)
                renderer.draw(outTime * 1000)
                lastTime = time
                callback?.invoke(outTime)
            } else {
                codec.releaseOutputBuffer(index, false)
            }
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
        }
    }

    private fun drawImage() {
        val bitmap = when (val input = config.input) {
            is FileSource -> BitmapFactory.decodeFile(input.path)
            is MediaUri -> input.context.contentResolver.openInputStream(input.uri).use { BitmapFactory.decodeStream(it) }
            null -> null
        } ?: throw IllegalStateException("image can't be read")
        val surface = config.surface!!
        for (frame in 0 until config.imageFrames) {
            val canvas = surface.lockHardwareCanvas()
            canvas.drawBitmap(bitmap, null, Rect(0, 0, canvas.width, canvas.height), null)
            surface.unlockCanvasAndPost(canvas)
            callback?.invoke(frame * 1_000_000L)
        }
    }

    fun release() {
        codec?.run {
            stop()
            release()
        }
        codec = null
    }
}
