package unnamed

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

/**
 * A thread that reads one track of an export's input and writes it into the shared muxer (VideoExportProcessor for
 * the picture, AudioProcessThread for the sound).
 */
abstract class BaseProcessThread : Thread() {
    @JvmField
    var extractor = MediaExtractor()

    @JvmField
    var inputFormat: MediaFormat? = null

    @JvmField
    var trackIndex = -1

    @JvmField
    var muxer: MediaMuxer? = null

    @JvmField
    var muxerTrackIndex = -1

    @JvmField
    var timeOffset = 0L

    @Volatile
    var cancelled = false

    @Volatile
    var isCompleted = false

    @Volatile
    var error: Throwable? = null

    /** Bytes of the buffer one sample is read into. */
    abstract fun chunkSize(): Int

    /** Picks the track and its format once the source is open. */
    abstract fun prepareTracks()

    open fun hasError(): Boolean = error != null

    /** Opens the input and selects the track that prepareTracks picks; an image has no tracks to read. */
    fun setSource(input: VideoInput?) {
        if (input != null && !Utils.isImage(input)) input.openExtractor(extractor)
        prepareTracks()
        if (trackIndex >= 0) extractor.selectTrack(trackIndex)
    }

    /**
     * Copies the track's samples as they are, leaving out the cuts and closing up the time they took; the written
     * position goes to progress.
     */
    fun copyTrack(cuts: List<CutRange>? = null, progress: ((Long) -> Unit)? = null) {
        val ranges = cuts.orEmpty()
        val buffer = ByteBuffer.allocate(chunkSize())
        val info = MediaCodec.BufferInfo()
        try {
            while (!cancelled) {
                val time = extractor.sampleTime
                val (inCut, cutEnd) = TrimUtils.findTrimAt(ranges, time)
                if (inCut) {
                    extractor.seekTo(cutEnd + 1, MediaExtractor.SEEK_TO_NEXT_SYNC)
                    if (extractor.sampleTime > time) continue
                    // The seek found no later sync sample: this one is dropped.
                    buffer.clear()
                    if (extractor.readSampleData(buffer, 0) < 0 || !extractor.advance()) break
                    continue
                }
                buffer.clear()
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                val removed = ranges.filter { it.end() < time }.sumOf { it.duration }
                info.set(0, size, time - removed - timeOffset, extractor.sampleFlags)
                muxer!!.writeSampleData(muxerTrackIndex, buffer, info)
                progress?.invoke(info.presentationTimeUs)
                if (!extractor.advance()) break
            }
        } catch (e: Exception) {
            error = e
        }
        finish()
    }

    private var released = false

    /** Marks the thread done (it counts as completed only without an error) and closes its input once. */
    fun finish() {
        isCompleted = !hasError()
        if (!released) extractor.release()
        released = true
    }

    companion object {
        /** The input's length in milliseconds, its longest track; the padding after it is not counted. */
        @JvmStatic
        fun computeDurationMs(input: VideoInput?, paddingSeconds: Double): Long {
            if (input == null || Utils.isImage(input)) return 0L
            val extractor = MediaExtractor()
            return try {
                input.openExtractor(extractor)
                (0 until extractor.trackCount).maxOfOrNull {
                    val format = extractor.getTrackFormat(it)
                    if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
                }?.div(1000) ?: 0L
            } finally {
                extractor.release()
            }
        }

        /** An image is shown at one frame a second for imageDuration milliseconds, at least one frame. */
        @JvmStatic
        fun imageFrameCount(input: VideoInput?, imageDuration: Long): Int = (imageDuration / 1000).toInt().coerceAtLeast(1)
    }
}
