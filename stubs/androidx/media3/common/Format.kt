// Stand-in for media3's Format (androidx.media3:media3-common): the PCM fields that the player and its audio sink use.
package androidx.media3.common

/**
 * Formats compare by identity here, as no equals is overridden; media3's Format compares its
 * fields.
 */
class Format private constructor(builder: Builder) {
    @JvmField val sampleMimeType: String? = builder.sampleMimeType
    @JvmField val sampleRate: Int = builder.sampleRate
    @JvmField val channelCount: Int = builder.channelCount
    @JvmField val pcmEncoding: Int = builder.pcmEncoding

    class Builder {
        internal var sampleMimeType: String? = null
        internal var sampleRate = -1
        internal var channelCount = -1
        internal var pcmEncoding = -1

        fun setSampleMimeType(mimeType: String?) = apply { sampleMimeType = mimeType }
        fun setSampleRate(sampleRate: Int) = apply { this.sampleRate = sampleRate }
        fun setChannelCount(channelCount: Int) = apply { this.channelCount = channelCount }
        fun setPcmEncoding(pcmEncoding: Int) = apply { this.pcmEncoding = pcmEncoding }
        fun build() = Format(this)
    }
}
