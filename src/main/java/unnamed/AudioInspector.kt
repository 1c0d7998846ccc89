package unnamed

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.rennovel.foundation.log.Log
import java.nio.ByteBuffer

/** Copy a media file's audio track as it is to outputPath; progress gets the share done (0 to 1). */
class AudioRequest(val path: String, val outputPath: String, val progress: (Any?) -> Any?)

sealed interface AudioResult

class AudioFailure(val message: String) : AudioResult

enum class AudioStatus : AudioResult { COMPLETED, CANCELLED }

/** A track of an extractor, by index. */
class IndexedTrack(val index: Int, val format: MediaFormat)

/** Copies audio tracks without decoding them (validateAudioFile); cancelled stops the copy. */
class AudioInspector {
    @Volatile
    var cancelled = false

    companion object {
        val TAG = Log.Tag.Codec

        fun findAudioTrack(extractor: MediaExtractor): IndexedTrack? = (0 until extractor.trackCount)
            .map { IndexedTrack(it, extractor.getTrackFormat(it)) }
            .firstOrNull { MediaUtils2.getMimeType(it.format).startsWith("audio/") }

        /** Goes to the start of the selected track; false when it has no sample. */
        fun seekTo(extractor: MediaExtractor, request: AudioRequest): Boolean {
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            return extractor.sampleTrackIndex >= 0
        }
    }
}

/** The compiled lambda that validateAudioFile runs (kind 8, the only one in the tree): copies the selected track's samples into an M4A. */
class TrackReader(private val inspector: AudioInspector, private val kind: Int) {
    operator fun invoke(extractor: MediaExtractor, request: AudioRequest, track: IndexedTrack) {
        val durationUs = if (track.format.containsKey(MediaFormat.KEY_DURATION)) track.format.getLong(MediaFormat.KEY_DURATION) else 0L
        val muxer = MediaMuxer(request.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        var started = false
        try {
            val output = muxer.addTrack(track.format)
            muxer.start()
            started = true
            val buffer = ByteBuffer.allocate(MediaUtils2.getIntOrDefault(track.format, MediaFormat.KEY_MAX_INPUT_SIZE, 1 shl 16))
            val info = MediaCodec.BufferInfo()
            while (!inspector.cancelled) {
                buffer.clear()
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
                muxer.writeSampleData(output, buffer, info)
                if (durationUs > 0) request.progress(info.presentationTimeUs.toFloat() / durationUs)
                extractor.advance()
            }
        } finally {
            try { if (started) muxer.stop() } finally { muxer.release() }
        }
    }
}
