package unnamed

import android.media.MediaCodec
import android.media.MediaFormat
import de.sciss.jump3r.lowlevel.LameEncoder
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** An input slot of an encoder: its buffer (null when none was free) and its index. */
class InputChunk(val buffer: ByteBuffer?, val index: Int)

/** What queueing a chunk gave: a negative status means the chunk was not taken and is to be queued again. */
class QueueResult(val status: Int)

/** The sound encoder of an export: PCM chunks in; a size of 0 ends the stream. */
interface AudioEncoder {
    fun start()
    fun dequeueInputBuffer(): InputChunk
    fun skipInputBuffer(index: Int)
    fun queueInputBuffer(timeUs: Long, size: Int, index: Int): QueueResult
    fun stop()
}

/** Reports each encoded chunk's time to the export's progress callback. */
class EncoderOutputCallback(private val owner: AudioProcessThread, private val kind: Int) : (Long) -> Unit {
    override fun invoke(timeUs: Long) {
        owner.config?.callback?.invoke(timeUs)
    }
}

/** Writes the AAC encoder's output into the export's muxer track. */
class Callback2(private val owner: AudioProcessThread) : (ByteBuffer, MediaCodec.BufferInfo) -> Unit {
    override fun invoke(data: ByteBuffer, info: MediaCodec.BufferInfo) {
        owner.muxer?.writeSampleData(owner.muxerTrackIndex, data, info)
        owner.config?.callback?.invoke(info.presentationTimeUs)
    }
}

/** Base of the file encoders: one reusable chunk buffer, cleared to silence before each use. */
abstract class FileAudioEncoder(format: MediaFormat?, bufferSize: Int, protected val outputPath: String,
                                private val onWritten: (Long) -> Unit) : AudioEncoder {
    protected val channels = format?.let { MediaUtils2.getIntOrDefault(it, MediaFormat.KEY_CHANNEL_COUNT, 1) } ?: 1
    protected val sampleRate = format?.let { MediaUtils2.getIntOrDefault(it, MediaFormat.KEY_SAMPLE_RATE, 44100) } ?: 44100
    private val chunk = ByteBuffer.allocate(bufferSize)

    override fun dequeueInputBuffer(): InputChunk {
        chunk.clear()
        chunk.put(ByteArray(chunk.capacity()))
        chunk.clear()
        return InputChunk(chunk, 0)
    }

    override fun skipInputBuffer(index: Int) {}

    override fun queueInputBuffer(timeUs: Long, size: Int, index: Int): QueueResult {
        if (size > 0) {
            write(chunk.array(), size)
            onWritten(timeUs)
        }
        return QueueResult(0)
    }

    abstract fun write(pcm: ByteArray, size: Int)
}

/** 16-bit PCM WAV: the header is written last, when the data length is known. */
class WavEncoder(format: MediaFormat?, bufferSize: Int, outputPath: String, onWritten: (Long) -> Unit) :
    FileAudioEncoder(format, bufferSize, outputPath, onWritten) {
    private var file: RandomAccessFile? = null

    override fun start() {
        File(outputPath).delete()
        file = RandomAccessFile(outputPath, "rw").apply { write(ByteArray(44)) }
    }

    override fun write(pcm: ByteArray, size: Int) {
        file!!.write(pcm, 0, size)
    }

    override fun stop() {
        val out = file ?: return
        val dataLength = (out.length() - 44).toInt()
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(dataLength + 36).put("WAVE".toByteArray()).put("fmt ".toByteArray())
        header.putInt(16).putShort(1).putShort(channels.toShort()).putInt(sampleRate).putInt(sampleRate * channels * 2)
        header.putShort((channels * 2).toShort()).putShort(16).put("data".toByteArray()).putInt(dataLength)
        out.seek(0)
        out.write(header.array())
        out.close()
        file = null
    }
}

/** MP3 by jump3r (LAME in Java), 128 kb/s. */
class Mp3Encoder(format: MediaFormat?, bufferSize: Int, outputPath: String, onWritten: (Long) -> Unit) :
    FileAudioEncoder(format, bufferSize, outputPath, onWritten) {
    private var lame: LameEncoder? = null
    private var out: java.io.OutputStream? = null
    private var mp3 = ByteArray(0)

    override fun start() {
        val pcmFormat = javax.sound.sampled.AudioFormat(sampleRate.toFloat(), 16, channels, true, false)
        lame = LameEncoder(pcmFormat, 128, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false)
        mp3 = ByteArray(lame!!.getMP3BufferSize())
        out = File(outputPath).outputStream().buffered()
    }

    override fun write(pcm: ByteArray, size: Int) {
        val encoder = lame!!
        var offset = 0
        while (offset < size) {
            val length = minOf(encoder.getPCMBufferSize(), size - offset)
            out!!.write(mp3, 0, encoder.encodeBuffer(pcm, offset, length, mp3))
            offset += length
        }
    }

    override fun stop() {
        lame?.let { out!!.write(mp3, 0, it.encodeFinish(mp3)); it.close() }
        out?.close()
        lame = null
        out = null
    }
}
