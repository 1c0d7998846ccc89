package unnamed

import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Wraps a MediaCodec decoder and passes format changes and decoded buffers to the callback.
 */
class AudioDecoder(
    format: android.media.MediaFormat,
    val callback: AudioDecoderListener?
) : BaseDecoder() {
    // 为解码一共配置的数据
    // Configured data for decoding
    init {
        ClientLogger.debug(tag, "Audio Decoder audio format: $format")
        // An IOException is logged and rethrown, so construction fails. A format
        // without a MIME type throws.
        try {
            // 创建音频解码器
            // Create audio decoder
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            // 设置最大输入长度
            // Set maximum input size
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64 * 1024)
            if (format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/mp4a") == true) {
                // AAC 缺少 csd-0 时补齐
                // Fill in csd-0 for AAC when it is missing
                val csd0 = format.getByteBuffer("csd-0")
                // An empty csd-0 buffer is treated the same as a missing one.
                if (csd0 == null || csd0.remaining() == 0) {
                    // These defaults apply only when the format lacks the key: 44100 Hz and one
                    // channel.
                    val samplingRate = format.getIntOrDefault(MediaFormat.KEY_SAMPLE_RATE, 44100)
                    val channelCount = format.getIntOrDefault(MediaFormat.KEY_CHANNEL_COUNT, 1)
                    val aacProfile = format.getIntOrDefault(MediaFormat.KEY_PROFILE, 2)
                    val buffer = buildAdtsHeader(
                        samplingRate = samplingRate,
                        aacProfile = aacProfile,
                        channelCount = channelCount
                    )
                    format.setByteBuffer("csd-0", buffer)
                }
            }
            // Configure runs after csd-0 is set, because the codec reads the format at configure
            // time.
            codec.configure(format, null, null, 0)
        } catch (e: IOException) {
            LogSink.instance.log(3, tag, "AudioDecoder Init" + Log.getStackTraceString(e))
            throw e
        }
    }

    override fun onOutputFormatChanged(format: MediaFormat?) {
        // 当输出格式发生变化时调用
        // Called when the output format changes
        callback?.onFormatChanged(format)
    }

    override fun onOutputBufferAvailable(buffer: ByteBuffer?, info: MediaCodec.BufferInfo, okFromBytes: Boolean) {
        // 当解码后的帧数据可用时调用
        // Called when decoded frame data is available
        callback?.onBuffer(buffer, info)
    }
}
