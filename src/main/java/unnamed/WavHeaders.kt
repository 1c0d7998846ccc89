/*
 * Parses and builds the 44-byte RIFF header of 16-bit PCM WAV files. The read method checks the
 * RIFF tag, then walks chunk by chunk from byte 12. It takes channels and sample rate from "fmt "
 * and stops at "data", where the samples begin. The header method builds the fixed canonical
 * layout for a known total file length.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads and writes the RIFF header of 16-bit PCM WAV files.
 */
object WavHeaders {
    /**
     * Both offset and size count from the start of the file, and dataSize is never larger than the
     * bytes actually left after the offset.
     */
    class Header(val channels: Int, val sampleRate: Int, val dataOffset: Long, val dataSize: Long)

    /**
     * Walks the chunks up to "data"; null when the file is not a readable WAV.
     */
    @JvmStatic
    fun read(path: String): Header? {
        if (!File(path).isFile) return null
        try {
            RandomAccessFile(path, "r").use { file ->
                val chunk = ByteArray(8)
                // This view shares the chunk array, so each readFully into chunk can be decoded
                // through it without wrapping the array again.
                val buffer = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN)
                file.readFully(chunk, 0, 4)
                if (String(chunk, 0, 4) != "RIFF") return null
                // Byte 12 is past the RIFF size field and the form type, neither of which is
                // checked. Chunk walking starts there.
                file.seek(12)
                var channels = 0
                var sampleRate = 0
                // The loop needs room for a full 8-byte chunk header. If no "data" chunk is found
                // before that runs out, read falls through to null.
                while (file.filePointer + 8 <= file.length()) {
                    file.readFully(chunk)
                    val id = String(chunk, 0, 4)
                    // The chunk size is unsigned 32-bit, so it is masked into a Long. Without the
                    // mask, a size such as 0xFFFFFFFF would become -1.
                    val size = buffer.getInt(4).toLong() and 0xffffffffL
                    if (id == "fmt ") {
                        val fmt = ByteArray(8)
                        file.readFully(fmt)
                        val f = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN)
                        // Within the fmt body, bytes 0–1 are the format tag, 2–3 the channel count
                        // and 4–7 the sample rate. If "data" comes before "fmt ", both stay 0.
                        channels = f.getShort(2).toInt()
                        sampleRate = f.getInt(4)
                        // Only 8 body bytes were read, so this seeks back to the body start, skips
                        // size bytes plus one pad byte when size is odd. With size 16 at body
                        // position p, the pointer goes from p+8 to p+16.
                        file.seek(file.filePointer - 8 + size + (size and 1))
                    } else if (id == "data") {
                        val offset = file.filePointer
                        // A declared size longer than the file is clipped. Size 0xFFFFFFFF with
                        // 1000 bytes left gives dataSize 1000.
                        return Header(channels, sampleRate, offset, minOf(size, file.length() - offset))
                    } else {
                        // Unknown chunks are skipped the same way, and an odd size such as 17
                        // advances 18 bytes.
                        file.seek(file.filePointer + size + (size and 1))
                    }
                }
            }
        } catch (e: IOException) {
            return null
        }
        return null
    }

    /**
     * The 44-byte header for a file of fileLength bytes, header included.
     */
    @JvmStatic
    fun header(fileLength: Long, sampleRate: Int, channels: Int): ByteArray {
        // The header itself is part of fileLength. For fileLength 1044, dataSize is 1000 and the
        // RIFF size written below is 1036.
        val dataSize = (fileLength - 44).toInt()
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray())
            putInt(dataSize + 36)
            put("WAVE".toByteArray())
            put("fmt ".toByteArray())
            putInt(16)
            putShort(1)
            putShort(channels.toShort())
            putInt(sampleRate)
            // Byte rate is rate × channels × 2 bytes; 44100 Hz stereo gives 176400.
            putInt(sampleRate * channels * 2)
            putShort((channels * 2).toShort())
            putShort(16)
            put("data".toByteArray())
            putInt(dataSize)
        }.array()
    }
}
