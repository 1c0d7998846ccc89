// Stand-in for media3's DefaultRenderersFactory (androidx.media3:media3-exoplayer): gives the player its audio sink.
package androidx.media3.exoplayer

import android.content.Context
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink

open class DefaultRenderersFactory(val context: Context) {
    protected open fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean,
    ): AudioSink? = DefaultAudioSink.Builder().build()

    /**
     * A null from buildAudioSink gives a default sink here, where media3 then builds no audio
     * renderer.
     */
    @JvmName("audioSink\$magpie")
    internal fun audioSink(): AudioSink = buildAudioSink(context, false, false) ?: DefaultAudioSink.Builder().build()
}
