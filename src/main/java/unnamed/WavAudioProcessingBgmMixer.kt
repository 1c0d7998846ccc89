package unnamed

import okio.Buffer
import okio.buffer
import okio.source
import java.io.File

/**
 * A mix source that turns a WAV into the mixer's format (sample rate, channels, pitch, tempo) with
 * its AudioProcessor on first use and keeps the result in buffer.
 */
class WavAudioProcessingBgmMixer(path: String, kind: Int) : FileMixSource(path, kind) {
    var sampleRate = 44100
    var channels = 1
    var pitch = 0.0
    var tempo = 0.0
    var processor: AudioProcessor? = null
    var buffer: Buffer? = null
    private var processed = false

    @Synchronized
    override fun readInto(target: ByteArray, position: Int): Int {
        val pcm = buffer ?: return 0
        if (!processed) {
            processed = true
            val header = WavHeaders.read(path) ?: return 0
            File(path).source().buffer().use { source ->
                source.skip(header.dataOffset)
                processor?.process(source, pcm, header.channels, header.sampleRate, channels, sampleRate, tempo, pitch, 0.0, true)
            }
        }
        val skip = if (position < 0) -position else 0
        val start = position.toLong() + skip
        val count = minOf((target.size - skip).toLong(), pcm.size - start)
        if (count <= 0) return 0
        val part = Buffer()
        pcm.copyTo(part, start, count)
        var total = 0
        while (total < count) {
            total += part.read(target, skip + total, count.toInt() - total)
        }
        return total
    }
}
