package unnamed

/**
 * A track's 16-bit PCM, in the mixer's sample rate and channel count, that AudioMixer2 mixes in.
 */
interface MixSource {
    /**
     * Copies the PCM from byte position on into target; a negative position means the track starts
     * inside target, -position bytes in, and that part is left as it is. Returns the bytes copied.
     */
    fun readInto(target: ByteArray, position: Int): Int
}
