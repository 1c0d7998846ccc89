package unnamed

import java.io.RandomAccessFile

/**
 * A mix source read from a PCM file, or from a WAV's data chunk at dataOffset. Kind 1 loops over
 * the file (AudioMixer2 reads it itself); other kinds play it once.
 */
open class FileMixSource(val path: String, val kind: Int, val dataOffset: Long = 0L) : MixSource {
    override fun readInto(target: ByteArray, position: Int): Int {
        val skip = if (position < 0) -position else 0
        if (skip >= target.size) return 0
        RandomAccessFile(path, "r").use { file ->
            file.seek(dataOffset + position + skip)
            var total = 0
            while (skip + total < target.size) {
                val read = file.read(target, skip + total, target.size - skip - total)
                if (read <= 0) break
                total += read
            }
            return total
        }
    }
}
