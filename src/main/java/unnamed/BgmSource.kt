package unnamed

/** The project's background music file. */
class BgmSource(val path: String) {

    /** The BGM as a mixer input, as long as the file; its clipId is the path, so one BGM track replaces another. */
    fun toTrack(volume: Double): AudioInfo = AudioInfo().apply {
        path = this@BgmSource.path
        clipId = this@BgmSource.path
        this.volume = volume
        WavHeaders.read(this@BgmSource.path)?.let { duration = it.dataSize * 1_000_000L / 2 / it.sampleRate / it.channels }
    }
}
