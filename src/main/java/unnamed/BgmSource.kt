package unnamed

/** The project's background music file. */
class BgmSource(val path: String) {

    /** The BGM as a mixer input; its clipId is the path, so one BGM track replaces another. */
    fun toTrack(volume: Double): AudioInfo = AudioInfo().apply {
        path = this@BgmSource.path
        clipId = this@BgmSource.path
        this.volume = volume
    }
}
