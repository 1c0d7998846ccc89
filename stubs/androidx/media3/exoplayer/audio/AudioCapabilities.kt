// Stand-in for media3's AudioCapabilities (androidx.media3:media3-exoplayer): the device's audio output, 16-bit PCM stereo here.
package androidx.media3.exoplayer.audio

import android.content.Context

class AudioCapabilities(val maxChannelCount: Int) {
    companion object {
        @JvmStatic
        fun getCapabilities(context: Context) = AudioCapabilities(2)
    }
}
