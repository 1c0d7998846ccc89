package unnamed

/** A media file's audio format, as far as recording needs it. */
class AudioFormatInfo(val sampleRate: Int = 44100, val channelCount: Int = 1)
