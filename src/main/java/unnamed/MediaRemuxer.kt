/*
 * Builds an MP4 with one video track and one audio track from an existing media file. remuxMp4
 * scans the extractor's tracks and fills in a missing csd-0 for AAC audio. It then adds both
 * formats to a MediaMuxer and copies audio samples, then video samples, through copyTrack before
 * stopping the muxer. It returns false when either track type is missing. copyTrack stops at end
 * of data or past the 10-second mark.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

abstract class MediaRemuxer {
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun remuxMp4(inputPath: String, outputPath: String): Boolean {
            // 创建媒体提取器
            val extractor = MediaExtractor()
            extractor.setDataSource(inputPath)

            // 选取视频和音频轨道
            val trackCount = extractor.getTrackCount()
            var videoTrackIndex = -1
            var audioTrackIndex = -1
            var videoFormat: MediaFormat? = null
            var audioFormat: MediaFormat? = null
            // A later matching track overwrites an earlier one, so the last video track and the
            // last audio track in the file are used.
            for (i in 0..<trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime != null) {
                    if ((mime.contains("video"))) {
                        // 记录视频轨道的格式
                        videoFormat = extractor.getTrackFormat(i)
                        videoTrackIndex = i
                    }
                }
                val formatM = extractor.getTrackFormat(i)
                val mimeM = formatM.getString(MediaFormat.KEY_MIME)
                if (mimeM != null) {
                    if ((mimeM.contains("audio"))) {
                        // 记录音频轨道的格式
                        audioFormat = extractor.getTrackFormat(i)

                        // AAC 音频缺少 csd-0 时，按采样率、profile 和声道数补上
                        val mime = audioFormat!!.getString(MediaFormat.KEY_MIME).orEmpty()
                        // The prefix matches AAC mime types such as audio/mp4a-latm.
                        if (mime.startsWith("audio/mp4a")) {
                            val csd0Buffer = audioFormat.getByteBuffer("csd-0")
                            if (csd0Buffer == null || csd0Buffer.remaining() == 0) {
                                // Missing keys fall back to 44100 Hz, one channel and AAC LC.
                                val sampleRate = MediaUtils2.getIntOrDefault(audioFormat, MediaFormat.KEY_SAMPLE_RATE, 44100)
                                val channelCount = MediaUtils2.getIntOrDefault(audioFormat, MediaFormat.KEY_CHANNEL_COUNT, 1)
                                val profile = MediaUtils2.getIntOrDefault(audioFormat, MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                                val adtsHeader = MediaUtils2.buildAdtsHeader(sampleRate, profile, channelCount)
                                audioFormat.setByteBuffer("csd-0", adtsHeader)
                            }
                        }
                        audioFormat.getByteBuffer("csd-0")
                        audioTrackIndex = i
                    }
                }
            }
            // Each kind needs both an index and a format, otherwise no output file is created.
            if (audioTrackIndex == -1 || videoTrackIndex == -1 || audioFormat == null || videoFormat == null) {
                return false
            }

            // 创建媒体混合器
            val outputFile = File(outputPath)
            // A leftover file at the output path is removed before the muxer opens it.
            if (outputFile.exists()) {
                outputFile.delete()
            }
            var mediaMuxer: MediaMuxer
            mediaMuxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // 添加视频和音频轨道到混合器
            val muxAudioTrackIndex = mediaMuxer.addTrack(audioFormat)
            val muxVideoTrackIndex = mediaMuxer.addTrack(videoFormat)

            // 启动混合器
            mediaMuxer.start()

            // 读取媒体文件中的数据并写入混合器
            copyTrack(audioTrackIndex, muxAudioTrackIndex, extractor, mediaMuxer)
            // Audio is copied before video, which is read from the start on its own.
            extractor.unselectTrack(audioTrackIndex)
            // The audio pass left the extractor at the end or past 10 seconds, so seeking to 0
            // returns to the first sync sample for the video pass.
            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            copyTrack(videoTrackIndex, muxVideoTrackIndex, extractor, mediaMuxer)
            // stop finalizes the file, so it must follow all writes.
            mediaMuxer.stop()
            mediaMuxer.release()
            return true
        }

        @JvmStatic
        fun copyTrack(
            fromTrackIndex: Int, toTrackIndex: Int, extractor: MediaExtractor, muxer: MediaMuxer
        ) {
            // Each sample must fit in this 16 MiB buffer, which is reused for every read.
            val sampleBuffer = ByteBuffer.allocate(16 * 1024 * 1024)
            val sampleInfo = MediaCodec.BufferInfo()

            extractor.selectTrack(fromTrackIndex)
            // 读取媒体文件中的数据并写入混合器，只复制前 10 秒
            while (true) {
                val sampleSize: Int = extractor.readSampleData(sampleBuffer, 0)
                // readSampleData returns a negative size at end of stream, and a zero-sized sample
                // also ends the copy.
                if (sampleSize <= 0) {
                    break
                }
                val presentationTimeUs: Long = extractor.sampleTime
                // Times are in microseconds: 10,000,999 µs gives 10000 ms and is still written,
                // while 10,001,000 µs gives 10001 and stops the copy.
                if (presentationTimeUs / 1000 > 10000) {
                    break
                }
                // Flags are copied so sync samples stay marked in the output.
                sampleInfo.flags = extractor.sampleFlags
                sampleInfo.size = sampleSize
                sampleInfo.offset = 0
                sampleInfo.presentationTimeUs = presentationTimeUs
                muxer.writeSampleData(toTrackIndex, sampleBuffer, sampleInfo)
                // advance returns false once no samples remain on the selected tracks.
                if (!extractor.advance()) {
                    break
                }
            }
        }
    }
}
