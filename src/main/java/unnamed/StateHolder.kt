package unnamed

import android.media.AudioFormat

/**
 * The format that recordings are saved in. useEncoder means AudioRecord cannot record it directly,
 * so it records 44100 Hz mono and the recording callback converts.
 */
data class StateHolder(val sampleRate: Int, val channelCount: Int, val useEncoder: Boolean) {
    val format: Int get() = DEFAULT_FORMAT

    companion object {
        const val DEFAULT_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    }
}
