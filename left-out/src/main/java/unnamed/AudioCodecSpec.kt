/*
 * Describes an audio encoding chosen by type: 1, 2 and 3 select AMR-WB, FLAC and Opus, and any
 * other value, 0 included, selects audio/3gpp. The init block fixes a MIME string and a number
 * table. f turns an fl6 config into a MediaFormat using that table, d hands a path to qi5 or i43,
 * g returns the MIME string and h returns false.
 */
package unnamed

import android.media.MediaFormat
import java.io.IOException

class AudioCodecSpec(
    val type: Int
) : ad3() {
    val sampleRates: IntArray
    val mimeType: String

    init {
        // f reads this table through ad3.i. Types 0 and 1 use it with config.c for the bitrate,
        // and the other types use it with config.d for the sample rate.
        sampleRates = when (type) {
            1 -> intArrayOf(6600, 8850, 12650, 14250, 15850, 18250, 19850, 23050, 23850)
            2 -> intArrayOf(8000, 11025, 22050, 44100, 48000)
            3 -> intArrayOf(8000, 12000, 16000, 24000, 48000)
            else -> intArrayOf(4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200)
        }
        mimeType = when (type) {
            1 -> "audio/amr-wb"
            2 -> "audio/flac"
            3 -> "audio/opus"
            else -> "audio/3gpp"
        }
    }

    @Throws(IOException::class)
    override fun d(path: String?): mv3 {
        // Every branch throws IllegalArgumentException on a null path. Types 0 and 1 pass 2 to
        // qi5, type 2 uses i43, and every other type passes 4 to qi5.
        when (type) {
            0, 1 -> {
                if (path == null) throw IllegalArgumentException("Path not provided. Stream is not supported.")
                return qi5(path, 2)
            }
            2 -> {
                if (path == null) throw IllegalArgumentException("Path not provided. Stream is not supported.")
                return i43(path)
            }
            else -> {
                if (path == null) throw IllegalArgumentException("Path not provided. Stream is not supported.")
                return qi5(path, 4)
            }
        }
    }

    override fun g(): String = mimeType

    override fun f(config: fl6): MediaFormat {
        val format = MediaFormat()
        val mime = mimeType
        val rates = sampleRates

        format.setString("mime", mime)
        when (type) {
            // Types 0 and 1 fix the rate at 8000 or 16000 with one channel and take only the
            // bitrate from the config. The other types take rate and channel count from the
            // config: FLAC gets bitrate 0, and the else branch passes config.c through unchanged.
            0 -> {
                format.setInteger("sample-rate", 8000)
                format.setInteger("channel-count", 1)
                format.setInteger("bitrate", ad3.i(config.c, rates))
            }
            1 -> {
                format.setInteger("sample-rate", 16000)
                format.setInteger("channel-count", 1)
                format.setInteger("bitrate", ad3.i(config.c, rates))
            }
            2 -> {
                format.setInteger("sample-rate", ad3.i(config.d, rates))
                format.setInteger("channel-count", config.m)
                format.setInteger("bitrate", 0)
                format.setInteger("flac-compression-level", 8)
            }
            else -> {
                format.setInteger("sample-rate", ad3.i(config.d, rates))
                format.setInteger("channel-count", config.m)
                format.setInteger("bitrate", config.c)
            }
        }
        return format
    }

    override fun h(): Boolean = false
}
