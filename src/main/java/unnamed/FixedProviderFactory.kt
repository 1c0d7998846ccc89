package unnamed

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.audio.AudioSink

/**
 * A renderers factory that returns the one MixerAudioProcessor passed in for every buildAudioSink
 * call, ignoring the context and both output flags.
 */
class FixedProviderFactory(
    context: Context,
    private val provider: MixerAudioProcessor,
) : DefaultRenderersFactory(context) {
    override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean): AudioSink {
        return provider
    }
}
