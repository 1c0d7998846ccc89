/*
 * Prepares the view model's audio record manager by passing over the repo and the requested sample
 * rate. It then sets waveConfig from the first audio track of the background file, or to 44100 Hz
 * mono without encoder when no path is given. The probe opens the file with MediaExtractor and
 * releases it on every exit, rethrowing any failure to the caller.
 */
package unnamed

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaExtractor
import com.rennovel.foundation.log.Log

fun initAudioRecord(recorder: AudioEditorViewModel, sampleRate: Int, backgroundAudioPath: String?) {
    val audioRecordManager = recorder.audioRecordManager
    val transcriptionState = recorder.repo
    // probeAudioFormat never returns null, so any non-null path, even one with no audio track,
    // skips the default branch below.
    val waveConfig = backgroundAudioPath?.let {
        // 拿到背景音频参数(sampleRate/channels)
        val backgroundAudioPath = it
        AudioDefaults.probeAudioFormat(backgroundAudioPath)
    }
    audioRecordManager.transcriptionState = transcriptionState
    // The waveConfig built below uses the file's own sample rate, not this sampleRate argument.
    audioRecordManager.sampleRate = sampleRate
    waveConfig?.let { upstreamFormat ->
        // 用背景音频的 sampleRate + channels 算 channelConfig 和最小缓冲区；声道数大于 2 或缓冲区无效时记下 needsExternalInit
        val sampleRateForAudioRecord = upstreamFormat.sampleRate
        val channelCount = upstreamFormat.channelCount
        val channelConfig = if (channelCount == 1) {
            AudioFormat.CHANNEL_IN_MONO
        } else {
            AudioFormat.CHANNEL_IN_STEREO
        }
        // More than two channels skip getMinBufferSize and force useEncoder: 6 channels give
        // bufferSize 0 and useEncoder true.
        val bufferSize = if (channelCount > 2) {
            0
        } else {
            AudioRecord.getMinBufferSize(
                sampleRateForAudioRecord,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT
            )
        }
        val needsExternalInit = channelCount > 2 || bufferSize == -1 || bufferSize == -2 || bufferSize <= 0
        audioRecordManager.waveConfig = StateHolder(
            sampleRate = sampleRateForAudioRecord,
            channelCount = channelCount,
            useEncoder = needsExternalInit
        )
    } ?: run {
        // upstreamFormat 拿不到就走默认 waveConfig
        audioRecordManager.waveConfig = StateHolder(
            sampleRate = 44100,
            channelCount = 1,
            useEncoder = false
        )
    }
    Log.info(audioRecordManager.logTag, "AudioRecordManager init waveConfig: ${audioRecordManager.waveConfig}")
}


private fun AudioDefaults.probeAudioFormat(p: String): AudioFormatInfo {
    // 空路径直接返回默认 AudioFormatInfo
    if (p.isEmpty()) {
        return AudioFormatInfo()
    }
    // 1. 找第一条 mime 匹配 "audio" 的 track
    val extractor = MediaExtractor()
    try {
    with(extractor) {
        setDataSource(p)
        repeat(trackCount) { trackIndex ->
            // 2. 取出 MediaFormat 上的 sample-rate 和 channel-count 两个字段
            val format = getTrackFormat(trackIndex)
            val mime = format.getString("mime")
            if (mime != null && mime.contains("audio")) {
                // If either key is absent, getInteger throws, and the catch below releases the
                // extractor before rethrowing.
                val sampleRate = format.getInteger("sample-rate")
                val channelCount = format.getInteger("channel-count")
                extractor.release()
                // 3. 都解出来了，包成 AudioFormatInfo 返回
                return AudioFormatInfo(sampleRate, channelCount)
            }
        }
    }
    } catch (e: Exception) {
        extractor.release()
        throw e
    }
    extractor.release()
    // 4. 没找到带 audio 的 track → 返回默认 AudioFormatInfo
    return AudioFormatInfo()
}
