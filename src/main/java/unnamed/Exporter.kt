/*
 * Mixes the input bundles to PCM with an AudioMixer and writes them as a WAV or AAC file, passing
 * progress to the inserter. For WAV, the mixer writes to a buffered file sink after a 44-byte
 * placeholder, which is overwritten with the real header after closing. For AAC, the mixer writes
 * into an in-memory buffer while an encoder, a drainer and a writer thread run alongside. Export
 * clears isRecording and joins that thread before returning.
 */
package unnamed

import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import kotlin.jvm.internal.Ref
import okio.Buffer
import okio.buffer
import okio.sink

class Exporter(inserter: CollectionInserter) {

    var pcmEncoder: AudioMixer? = null
    var aacRecorder: AacRecorder? = null
    var sink: OutputSink? = null
    /**
     * The mixer copies this reference when export starts, so reassigning it mid-export does not
     * reach that mixer.
     */
    var onProgress: ((Double) -> Unit)? = { inserter(it) }

    @Throws(IOException::class, InterruptedException::class)
    fun export(params: ExportParams): Boolean {
        val outFile = File(params.outputPath)
        // Parent directories are created only when the output file is missing, and only if it has
        // a parent.
        if (!outFile.exists()) outFile.parentFile?.let { if (!it.exists()) it.mkdirs() }
        val channels = params.channelCount.toInt()
        // A new mixer is made for each call with zeroed counters, so no progress state carries
        // over between exports.
        pcmEncoder = AudioMixer(0.0, 0.0, 0.0).apply {
            elapsed = 0.0
            lastReported = 0.0
            duration = 0.0
            channelCount = channels
            onProgress = this@Exporter.onProgress
        }
        val sampleRate = params.sampleRate.toInt()
        val bitrate = params.bitrate.toInt()
        val bundles = params.input
        val format = params.format
        return when (format) {
            AudioFormat.WAV -> {
                val fileSink = File(params.outputPath).sink().buffer()
                sink = OutputSink(fileSink.buffer)
                // Reserve room for the 44-byte WAV header, written once the data length is known
                sink!!.write(ByteArray(44))
                var ok = false
                try {
                    // If render throws, the sink is still closed, but the exception skips the
                    // header rewrite below.
                    pcmEncoder?.let { enc -> ok = enc.render(bundles, sink!!, sampleRate) }
                    fileSink.flush()
                } finally {
                    fileSink.close()
                }
                val fileLength = File(params.outputPath).length()
                WavHeaders.header(fileLength, sampleRate, channels).let { healHeader ->
                    RandomAccessFile(File(params.outputPath), "rw").use { raf ->
                        raf.seek(0)
                        raf.write(healHeader)
                    }
                }
                ok
            }
            AudioFormat.AAC -> {
                val bytesOut = Buffer()
                val sink = OutputSink(bytesOut)
                aacRecorder = AacRecorder(params.outputPath, sink, channels, sampleRate, bitrate)
                val recorderRef = aacRecorder!!
                // This flag starts true, so the result below is false only if it is cleared before
                // the writer thread is joined.
                recorderRef.isSuccessful = true
                recorderRef.isRecording = true
                recorderRef.muxer = MediaMuxer(params.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                val mediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels)
                mediaFormat.setInteger("bitrate", bitrate)
                mediaFormat.setInteger("aac-profile", 2)
                if (Build.VERSION.SDK_INT >= 30) {
                    mediaFormat.setInteger("encoder-delay", 0)
                    mediaFormat.setInteger("encoder-padding", 0)
                }
                recorderRef.encoder = AacEncoder(mediaFormat, recorderRef).also { it.prepare() }
                // If the encoder is null, the ref stays empty and the drainer is never started.
                val drainerRef = Ref.ObjectRef<Drainer?>()
                recorderRef.encoder?.let { enc -> drainerRef.element = Drainer(enc) }
                drainerRef.element?.start()
                recorderRef.writerThread = Thread(IndexedRunnable(15, recorderRef, drainerRef)).also { it.start() }
                var ok = false
                try {
                    pcmEncoder?.let { enc -> ok = enc.render(bundles, sink, sampleRate) }
                } finally {
                    // This runs even when render throws, so the writer thread is always joined
                    // before export leaves.
                    recorderRef.isRecording = false
                    recorderRef.writerThread?.join()
                }
                ok = ok && recorderRef.isSuccessful
                // Stores the in-memory sink, replacing any sink left by an earlier export.
                this.sink = sink
                ok
            }
            else -> false
        }
    }
}
