package unnamed

import android.content.Context

class FixedProviderFactory(
    context: Context,
    private val provider: MixerAudioProcessor,
) : ProviderFactory(context) {
    /**
     * Always returns the provider given at construction and ignores context and isEnabled.
     */
    override fun createProvider(context: Context, isEnabled: Boolean): SoundProcessor {
        return provider
    }
}
