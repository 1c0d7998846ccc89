package unnamed

import java.io.File
import java.util.Collections

/**
 * The mix sources of the tracks, by track key: pcmSources for AudioMixer2.mixAudio (files already
 * in the mixer's format), bgmMixers for mixBgm (processed from the WAV on first use).
 */
object MixAudioCache {
    @JvmField
    val pcmSources: MutableMap<String, MixSource?> = Collections.synchronizedMap(HashMap())

    @JvmField
    val bgmMixers: MutableMap<String, MixSource?> = Collections.synchronizedMap(HashMap())

    @JvmStatic
    fun keyOf(info: AudioInfo): String = info.clipId ?: info.path.orEmpty()

    /**
     * The track's converted PCM (outputPath) when there is one, else the data chunk of its WAV; null
     * for anything else. Each plays once (kind 0).
     */
    @JvmStatic
    fun createPcmSource(info: AudioInfo): MixSource? {
        val output = info.outputPath
        if (output != null && File(output).exists()) {
            return FileMixSource(output, 0)
        }
        val path = info.path ?: return null
        val header = WavHeaders.read(path) ?: return null
        return FileMixSource(path, 0, header.dataOffset)
    }

    /**
     * The processed sources were made for the old sample rate or channel count, so they go.
     */
    @JvmStatic
    fun onFormatChanged() {
        synchronized(bgmMixers) {
            for (mixer in bgmMixers.values) {
                (mixer as? WavAudioProcessingBgmMixer)?.processor?.release()
            }
            bgmMixers.clear()
        }
    }

    @JvmStatic
    fun release() {
        synchronized(MixAudioCache::class.java) {
            pcmSources.clear()
            onFormatChanged()
        }
    }
}
