/*
 * Exports media by running an audio thread and, for MP4 output, a video processor thread, both
 * handed the same MediaMuxer. setup must run first: it stores the config, merges cut ranges that
 * nearly touch, loads clips into the two mixers and decides whether there is video. runExport then
 * calls startMuxer, which creates the muxer and tracks and fills the audio options, starts and
 * joins the threads, stops and releases the muxer, and deletes the output if hasFailed reports an
 * unfinished track. The latch made in setup is passed to the audio options and the video config.
 */
package unnamed

import android.media.MediaExtractor
import android.media.MediaMuxer
import com.rennovel.foundation.log.Log.Tag
import com.rennovel.foundation.log.Log.debug as logDebug
import com.rennovel.foundation.log.Log.error as logError
import com.rennovel.foundation.log.Log.info as logInfo
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch

class MediaExporter {
    companion object {
        val TAG = Tag.Codec
    }

    var videoTrack: VideoExportProcessor? = null
    var audioTrack: AudioProcessThread? = null
    val audioSink: AudioMixer2 = AudioMixer2()
    val videoSink: AudioMixer2 = AudioMixer2()
    //encode需要的参数
    val options: AudioConfig = AudioConfig()
    var config: ExportConfig? = null
    var muxer: MediaMuxer? = null
    var latch: CountDownLatch? = null

    var hasVideo = true

    // True when a started track did not complete; the output file is then deleted
    val hasFailed: Boolean
        get() {
            val video = videoTrack
            if (video != null) {
                val encoder = video.encoder
                val decoder = video.decoder
                // The video side fails when an encoder exists but the decoder is missing, either
                // coder has not finished, or the track was cancelled.
                if (encoder != null && (decoder == null || !encoder.isFinished || !decoder.isFinished || video.cancelled)) {
                    return true
                }
            }

            val audio = audioTrack
            // The audio side fails if the thread exists and did not complete or was cancelled.
            return !(audio == null || audio.isCompleted && !audio.cancelled)
        }

    val describeTracks: String
        get() {
            val s1 = if (videoTrack != null) "VideoTrack:" + videoTrack!!.getErrorMessage() else ""
            val s2 = if (audioTrack != null) "AudioTrack:" + if (audioTrack!!.error != null) audioTrack!!.error!!.message else "" else ""
            return "$s1 $s2"
        }

    init {
        options.muted = false
        options.paddingSeconds = 0.0
        options.callback = null
        options.audioProgress = 0.0
        options.videoProgress = 0.0
        options.totalProgress = 0.0
    }

    fun setup(g: ExportConfig) {
        config = g
        latch = CountDownLatch(1)
        val path = g.input
        g.cutRanges = g.cutRanges?.let { rs ->
            if (rs.size > 1) {
                val extractor = MediaExtractor()
                // milsMax is one frame's length in microseconds, for example 40000 at 25 fps, with
                // 30 fps assumed when the rate cannot be read.
                val milsMax = try {
                    val rate = MediaUtils2.getVideoFrameRate(extractor, path)
                    1_000_000 / rate
                } catch (e: Exception) {
                    1_000_000 / 30
                }
                val item = rs.first()
                // merge ranges whose gap to the previous one is at most one frame
                Pair(listOf<CutRange>(), item).let { (all, last) ->
                    rs.filter { n -> n.start > item.start }.fold(all to last) { (full, other), i ->
                        if (i.start - other.end() > milsMax) {
                            Pair(full + listOf(other), i)
                        } else {
                            val item1 = other
                            val size = maxOf(i.end(), other.end()) - other.start
                            Pair(full, CutRange(item1.start, item1.label, size))
                        }
                    }
                }.let { (all, last) ->
                    all + last
                }
            } else rs
        }

        if (g.cutRanges.isNullOrEmpty()) {
            audioSink.setTracks(g.audioClips)
            videoSink.setTracks(g.videoClips)
        } else {
            if (!g.audioClips.isNullOrEmpty()) audioSink.setTracks(TrimUtils.trimMixAudioInfos(g.cutRanges, g.audioClips))
            if (!g.videoClips.isNullOrEmpty()) videoSink.setTracks(TrimUtils.trimMixAudioInfos(g.cutRanges, g.videoClips))
        }
        // The voice clips come scaled by the music volume; its inverse gives them back their own level.
        audioSink.getTracks().forEach { it.volume *= g.inverseVolume }
        // Only MP4 output has a video track, so startMuxer relies on this having run first.
        hasVideo = g.format == ExportFormat.MP4
    }

    fun startMuxer(): Boolean {
        val g = config!!
        try {
            if (g.format == ExportFormat.M4A || g.format == ExportFormat.MP4) {
                muxer = MediaMuxer(g.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            }
            //初始化audioTrack
            configureOptions()
            audioTrack = AudioProcessThread().apply { setConfig(options) }
            if (hasVideo) {
                videoTrack = VideoExportProcessor().apply {
                    encoder = null
                    decoder = null
                    bitrate = 10_000_000
                    profile = 5
                    frameRate = 25
                }
                videoTrack?.configure(MuxerConfig().apply {
                    this.startLatch = this@MediaExporter.latch
                    this.config = g
                    this.enabled = false
                    this.muxer = this@MediaExporter.muxer
                    this.input = g.input
                })
            } else if (g.format == ExportFormat.M4A) {
                // With no video track, the latch is counted down here and the muxer is started
                // directly.
                latch?.countDown()
                muxer?.start()
            }
        } catch (e: IOException) {
            logError(TAG, "create media muxer error:", e)
            return false
        }
        return true
    }

    /**
     * Synchronized so that two exports on one instance cannot share the muxer and tracks at the
     * same time.
     */
    @Synchronized
    fun runExport(): Boolean {
        logInfo(TAG, "Start processing")
        if (!startMuxer()) return false

        audioTrack?.start()
        if (hasVideo == true) videoTrack?.start()
        var success = true
        try {
            audioTrack?.join()
            if (hasVideo == true) videoTrack?.join()
        } catch (e: InterruptedException) {
            logError(TAG, "processing Exception", e)
            success = false
        }

        when (config?.format) {
            ExportFormat.M4A, ExportFormat.MP4 -> try {
                logDebug(TAG, "mediaMuxer start to stop")
                muxer?.stop()
                logDebug(TAG, "mediaMuxer start to release")
                muxer?.release()
                logDebug(TAG, "mediaMuxer released")
            } catch (e: IllegalStateException) {
                logError(TAG, "export stop error", e)
                // Releasing after a failed stop still frees the muxer.
                muxer?.release()
            }

            else -> {}
        }

        if (hasFailed) {
            File(config?.outputPath.orEmpty()).let {
                if (it.exists()) it.delete()
            }
        }

        // An interrupted join or any unfinished track makes the export fail.
        return !hasFailed && success
    }

    ///音频编码相关
    fun configureOptions() {
        options.apply {
            voiceTracks = audioSink
            backgroundTracks = videoSink
            this.muxer = this@MediaExporter.muxer
            input = config!!.input
            encoderReady = latch
            cutSegments = config!!.cutRanges
            metadata = config!!.metadata
            // An audio-only export is the clips and the music alone: its input only gives the length and format.
            muted = config!!.enhance || config!!.audioOnly
            paddingSeconds = config!!.offset
            outputType = config!!.format
            outputPath = config!!.outputPath
            // For MP4 output from a non-audio input, callback keeps the null set in init.
            if (config!!.format != ExportFormat.MP4 || input.isAudioFile()) {
                callback = StreamHolder(this@MediaExporter, 1)
            }
        }
    }
}
