/*
 * Builds the exported audio from the source's first audio track, or from silence when there is
 * none. It decodes to a temporary PCM file of 16-bit little-endian samples, appends padding, cuts
 * removed segments with fades and changes tempo. It then streams chunks through muting, optional
 * noise-reduction blending and mixing of added background and voice tracks into a WAV, MP3 or AAC
 * encoder. The order of calls is setConfig, then prepareTracks, then run. prepareTracks chooses
 * the sample rate, the channel count and whether to re-encode, and run waits on the config's
 * encoderReady latch before processing or copying. pcmPosition, timeOffset and sampleRate are
 * shared by every step.
 */
package unnamed

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Pair
import android.util.Range
import com.rennovel.foundation.log.Log.Tag
import com.rennovel.foundation.log.Log
import unnamed.ExportFormat
import okio.appendingSink
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.concurrent.TimeUnit

class AudioProcessThread() : BaseProcessThread() {
    override fun chunkSize(): Int = 4096

    /**
     * Set by prepareTracks or configureEncoder; it falls back to 44100 when the source format has
     * no rate.
     */
    var sampleRate: Int = 0
    var encoder: AudioEncoder? = null
    @JvmField
    var config: AudioConfig? = null
    var mixer: AudioMixer? = null
    /**
     * Volatile, so a result written by run on this thread is visible to other threads that read
     * it.
     */
    @Volatile
    var success = true
    /**
     * Byte offset into the processed PCM stream. It drives chunk timestamps, the seek into the
     * denoised file and the byte ranges passed to mixAudio. setConfig resets it to zero.
     */
    var pcmPosition: Long = 0

    // Noise Reduction
    val noiseReducer = NoiseSettings()

    init {
        // Zero trim and shift; processAudio releases this mixer and sets it to null after decoding
        // the denoise source once.
        noiseReducer.mixer = AudioMixer(0.0, 0.0, 0.0) // Initialize mixer instance
    }

    // Set when the source audio track is not AAC LC and has to be re-encoded
    var needsReencode = false

    /**
     * Fade length in frames on each side of a cut; prepareTracks recomputes it from the sample
     * rate.
     */
    var fadeWindowSize = 1024

    var audioTrackCount = 0

    override fun prepareTracks() {
        val trackCount = extractor.trackCount
        var index = 0
        while (index < trackCount) {
            try {
                val format = extractor.getTrackFormat(index)
                // Non-audio tracks are skipped; the first audio track fixes inputFormat,
                // trackIndex and sampleRate.
                if (!format.getString(MediaFormat.KEY_MIME)!!.startsWith("audio")) {
                    index++
                    continue
                }
                audioTrackCount++
                inputFormat = format
                trackIndex = index
                sampleRate = MediaUtils2.getIntOrMinusOne(format, MediaFormat.KEY_SAMPLE_RATE)
                if (sampleRate == -1) {
                    sampleRate = 44100
                    Log.warn(TAG, "unable to get audio sample rate")
                }
            } catch (e: IllegalArgumentException) {
                Log.warn(TAG, "unable to audio track format $e")
            }
            // Only the first audio track (or the first failing one) is considered
            break
        }

        // When choosing a fallback, voice tracks take priority over background tracks;
        // configureEncoder then derives the format from that file.
        if (audioTrackCount == 0) {
            // No audio in the source: take the format from the first added track
            val tracks = if (config!!.voiceTracks.tracks.isNotEmpty()) config!!.voiceTracks.tracks else config!!.backgroundTracks.tracks
            if (tracks.isNotEmpty()) {
                val t = tracks[0]
                configureEncoder(FileSource(t.path!!), MediaFormat())
            } else {
                Log.warn(TAG, "no audio track detected")
            }
        } else {
            // Has track
            config!!.channelCount = MediaUtils2.getIntOrMinusOne(inputFormat!!, MediaFormat.KEY_CHANNEL_COUNT).let {
                // A missing channel count falls back to mono (1).
                if (it == -1) { Log.warn(TAG, "unable to get audio channels"); 1 } else it
            }

            // Check if existing track is AAC LC
            val profile = MediaUtils2.getIntOrMinusOne(inputFormat!!, MediaFormat.KEY_PROFILE)
            // For example, audio/mp4a-latm with profile AACObjectLC keeps the stream as is. A
            // missing profile yields -1 and forces re-encoding, as does any other mime type.
            needsReencode = !inputFormat!!.getString(MediaFormat.KEY_MIME)!!.startsWith("audio/mp4a") || profile != MediaCodecInfo.CodecProfileLevel.AACObjectLC

            if (needsReencode) {
                configureEncoder(config!!.input, inputFormat!!)
            }
        }
        // The muxer track uses inputFormat, which configureEncoder replaces with the built encoder
        // format whenever it runs.
        config!!.muxer?.let { muxer -> inputFormat?.let { format -> muxerTrackIndex = muxer.addTrack(format) } }

        // This is half of a 60 ms window: 44100 * 60 / 1000 = 2646, and shr 1 gives 1323 frames.
        fadeWindowSize = sampleRate * 60 / 1000 shr 1
    }

    /**
     * Takes channel count and sample rate from the given input's audio and writes them into
     * outputFormat with a bitrate capped at 64000. For example, 128000 becomes 64000, and a
     * missing bitrate defaults to 64000. On any exception it only logs, leaving inputFormat and
     * sampleRate unchanged.
     */
    fun configureEncoder(input: VideoInput, outputFormat: MediaFormat) {
        try {
            val source = AudioFormatProvider(input)
            val sourceFormat = source.getAudioMediaFormat()

            val targetChannels = sourceFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            val targetRate = sourceFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            val targetBitrate = Math.min(MediaUtils2.getIntOrDefault(outputFormat, MediaFormat.KEY_BIT_RATE, 64000), 64000)

            outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, targetChannels)
            outputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, targetRate)
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, targetBitrate)

            val factory = AudioFormatBuilder()
            factory.buffer = ByteArray(2048)
            factory.format = outputFormat

            // From here on, this built format is what the encoders and the muxer track receive.
            inputFormat = factory.build()

            config!!.channelCount = targetChannels
            sampleRate = targetRate
        } catch (e: Exception) {
            Log.warn(TAG, "unable to generator audio media format! $e")
        }
    }

    fun processAudio(): Boolean {
        MixAudioCache.release()
        val tempFileName = RandomNames.next() + ".pcm"

        var sourcePath: String

        // 1. Decode the source or start from silence
        if (audioTrackCount == 0) {
            sourcePath = PcmCache.getDir() + tempFileName
            // The source duration including padding, in ms, is converted to seconds for
            // writeSilence.
            val totalDuration = BaseProcessThread.computeDurationMs(config!!.input, config!!.paddingSeconds)
            try {
                writeSilence(sourcePath, totalDuration / 1000.0)
            } catch (e: IOException) {
                Log.error(TAG, "createEmptyAudioTrack Exception", e)
            }
        } else {
            sourcePath = PcmCache.getDir() + tempFileName
            mixer!!.decodeToPcm(extractor, sampleRate, false, null, sourcePath)
            // A negative first PTS is kept as timeOffset only when the stream is not re-encoded.
            // Added tracks and cut segments are later shifted by it.
            if (!needsReencode) {
                val mixTime = mixer!!.firstPtsUs
                if (mixTime < 0) timeOffset = mixTime
            }
        }

        // Append padding silence
        writeSilence(sourcePath, config!!.paddingSeconds)

        // 2. Prepare the added tracks
        config!!.backgroundTracks.convertTracks(sampleRate, config!!.channelCount)
        config!!.voiceTracks.convertTracks(sampleRate, config!!.channelCount)

        val channels = config!!.channelCount

        // -- Noise Reduction Logic --
        val settings = noiseReducer
        // Noise reduction is active only with a non-blank source path and a strength above 0.0001.
        // needsProcessing and the chunk loop use the same test.
        if (!settings.sourcePath.isNullOrBlank() && !(settings.strength <= 0.0001)) {
            val dirPath = String.format("%s/%s", *arrayOf<Any?>(AppFolders.getCacheFolder(), "noiseReductionPcm"))
            val dir = File(dirPath)
            if (!dir.exists()) dir.mkdirs()

            // A fixed file name, so each run overwrites the previous denoised PCM.
            settings.denoisedPath = "$dirPath/preview_mix_noiseReduction.pcm"

            // Trim and shift are cleared so the whole denoise source is decoded, with the same
            // channel count as the main stream.
            if (settings.mixer != null) {
                settings.mixer!!.trimStart = 0.0
                settings.mixer!!.timeShift = 0.0
                settings.mixer!!.trimEnd = 0.0
                settings.mixer!!.channelCount = channels
            }

            settings.mixer?.decodeToPcm(null, sampleRate, false, settings.sourcePath, settings.denoisedPath!!)
            settings.mixer?.release()
            // Once cleared, the safe calls above do nothing, so later runs skip this decode.
            settings.mixer = null
        }

        // Shift the added tracks by the source's start offset
        for (s in config!!.backgroundTracks.tracks) {
            s.start += timeOffset
        }
        for (s in config!!.voiceTracks.tracks) {
            s.start += timeOffset
        }

        // 3. Remove Segments (Cuts)
        removeSegments(sourcePath)

        // 4. Change Speed
        changeSpeed(sourcePath)

        val denoisedPath = noiseReducer.denoisedPath
        // The denoised PCM gets the same cuts and tempo so its byte offsets stay aligned with
        // pcmPosition in the chunk loop.
        if (denoisedPath != null) {
            removeSegments(denoisedPath)
            changeSpeed(denoisedPath)
        }

        config!!.backgroundTracks.applySpeed(config!!.speed)
        config!!.voiceTracks.applySpeed(config!!.speed)

        // Create the output encoder
        if (config!!.outputType == ExportFormat.WAV) {
            // WAV and MP3 encoders write straight to outputPath; their input size matches the
            // chunk size below.
            encoder = WavEncoder(
                inputFormat,
                config!!.channelCount * 2048,
                config!!.outputPath,
                EncoderOutputCallback(this, 0)
            )
        } else if (config!!.outputType == ExportFormat.MP3) {
            encoder = Mp3Encoder(
                inputFormat,
                config!!.channelCount * 2048,
                config!!.outputPath,
                EncoderOutputCallback(this, 1)
            )
        } else {
            encoder = AacEncoderInput(inputFormat!!, Callback2(this))
        }

        encoder!!.start()

        // For stereo this is 4096 bytes, or 1024 frames of 16-bit samples per chunk.
        val bufSize = config!!.channelCount * 2048
        val buffer = ByteArray(bufSize)

        // Read processed PCM
        val source = File(sourcePath).source().buffer()
        try {
        while (true) {
            val read = source.read(buffer)
            // read returns -1 at end of file, which also ends the loop.
            if (read <= 0) break
            if (cancelled) break

            // Apply Mute
            if (config!!.muted) {
                // Muting zeroes only the source; added tracks are mixed in afterwards and stay
                // audible.
                Arrays.fill(buffer, 0.toByte())
            }

            // Apply Noise Reduction
            val nr = noiseReducer
            // Captured before pcmPosition advances, so the denoised read covers the same bytes as
            // this chunk.
            val captureOffset = pcmPosition
            if (!nr.denoisedPath.isNullOrBlank() && !(nr.strength <= 0.0001)) {
                val sampleCount = bufSize
                val denoisedBuffer = ByteArray(sampleCount)
                try {
                    if (nr.denoisedPath.isNullOrBlank()) {
                        throw IOException("denoised pcm path is null")
                    }
                    val file = RandomAccessFile(nr.denoisedPath!!, "r")
                    file.seek(captureOffset.coerceAtLeast(0L))
                    val readSize = file.read(denoisedBuffer)
                    val denoisedRead = if (readSize >= 0) readSize else 0

                    // A short read near the end of the denoised file is padded with zeros.
                    if (denoisedRead < sampleCount) {
                        Arrays.fill(denoisedBuffer, denoisedRead, sampleCount - 1, 0.toByte())
                    }
                    file.close()
                } catch (e: IOException) {
                    // Without denoised data the denoised part is silence
                    Arrays.fill(denoisedBuffer, 0.toByte())
                }

                // Each 16-bit sample is blended and clamped to the short range. For example, with
                // strength 0.75, original 1000 and denoised 200: 0.75*200 + 0.25*1000 = 400.
                for (i in 0 until bufSize / 2) {
                    val idx = i * 2

                    // The low byte is masked and the high byte keeps its sign, giving a signed
                    // little-endian sample.
                    val sOrig = ((buffer[idx].toInt() and 0xff) or (buffer[idx.plus(1)].toInt() shl 8)).toShort()
                    val sNew = ((denoisedBuffer[idx].toInt() and 0xff) or (denoisedBuffer[idx.plus(1)].toInt() shl 8)).toShort()

                    val value = (nr.strength * sNew + (1f - nr.strength) * sOrig).toInt()
                    val constrainedValue = when {
                        value > 32767 -> 32767
                        value < -32768 -> -32768
                        else -> value
                    }

                    buffer[idx] = (constrainedValue and 0xff).toByte()
                    buffer[idx + 1] = ((constrainedValue shr 8) and 0xff).toByte()
                }
            }

            // Presentation time of this chunk in microseconds
            val timeUs = (pcmPosition.toDouble() * 1000000.0 / 2.0 / sampleRate / config!!.channelCount).toLong()

            // Apply Volume Envelopes
            config!!.backgroundTracks.mixAudio(pcmPosition, pcmPosition + read, buffer)
            config!!.voiceTracks.mixAudio(pcmPosition, pcmPosition + read, buffer)

            pcmPosition += read
            // Output to encoder
            var info: QueueResult? = null
            // The loop retries until a buffer is queued with a non-negative status; slots without
            // a buffer are handed back through skipInputBuffer.
            do {
                val chunk = encoder!!.dequeueInputBuffer()
                val inputBuf = chunk.buffer as ByteBuffer?
                if (inputBuf == null) {
                    encoder!!.skipInputBuffer(chunk.index)
                } else {
                    // Put data into input buffer
                    inputBuf.put(buffer, 0, read.toInt())
                    info = encoder!!.queueInputBuffer(timeUs, read, chunk.index)
                }
            } while (info == null || info.status < 0)
        }
        } finally {
            // The temporary source PCM is closed and deleted even if encoding throws.
            source.close()
            File(sourcePath).delete()
        }

        // End of stream
        encoder!!.queueInputBuffer(0, 0, 0)

        config!!.voiceTracks.deleteTempFiles()
        config!!.backgroundTracks.deleteTempFiles()
        noiseReducer.denoisedPath?.let {
            val noiseFile = File(it)
            if (noiseFile.exists()) noiseFile.delete()
        }
        // Clean up temp inputs
        val tempFolder = File(PcmCache.getDir())
        if (tempFolder.isDirectory) {
            // Deletes files in the PCM cache directory that TempFileFilter(12) accepts.
            tempFolder.listFiles(TempFileFilter(12))?.forEach { it.delete() }
        }

        success = true

        // stop follows the zero-length end-of-stream queue above.
        encoder!!.stop()
        return success
    }

    /**
     * With speed 2.0 the tempo passed on is 0.5. The result overwrites sourcePath so later steps
     * keep the same path. If processing fails, the file is left untouched, and a missing file is
     * only logged.
     */
    fun changeSpeed(sourcePath: String) {
        if (config!!.speed != 1.0f) {
            val outName = PcmCache.getDir() + RandomNames.next() + ".pcm"
            val rate = sampleRate
            val ch = config!!.channelCount
            val tempo = 1.0f / config!!.speed

            if (!File(sourcePath).exists()) {
                Log.warn(Tag.App, "error $sourcePath is not exists!")
                return
            }

            val sourceSource = File(sourcePath).source().buffer()
            if (AudioTempoProcessor.processAudioFile(sourceSource, outName, rate, ch, tempo)) {
                val oldFile = File(sourcePath)
                val newFile = File(outName)
                AudioProcessThread.copyFile(newFile, oldFile)
                newFile.delete()
            }
        }
    }

    /**
     * Appends zero bytes rounded down to whole frames. Example: 1.5 s of stereo at 44100 gives
     * 1.5*4*44100 = 264600 bytes, written as 64 blocks of 4096 plus 2456. A zero duration writes
     * nothing.
     */
    fun writeSilence(path: String, duration: Double) {
        if (duration < 0) return
        val frameBytes = config!!.channelCount * 2
        val bytes = (duration * frameBytes * sampleRate).toInt() / frameBytes * frameBytes

        val sink = File(path).appendingSink().buffer()
        val buffer = ByteArray(4096)
        Arrays.fill(buffer, 0.toByte())
        for (i in 0 until bytes / 4096) {
            sink.write(buffer, 0, 4096)
        }
        sink.write(buffer, 0, bytes % 4096)
        sink.flush()
        sink.close()
    }

    /**
     * Must run before prepareTracks, which dereferences config. It also clears noise-reduction
     * settings, so callers set those afterwards.
     */
    fun setConfig(cfg: AudioConfig) {
        config = cfg
        muxer = cfg.muxer
        pcmPosition = 0
        noiseReducer.sourcePath = null
        noiseReducer.strength = 0.0f
        setSource(cfg.input)
        mixer = AudioMixer(cfg.mixerStart, cfg.mixerEnd, cfg.mixerShift)
    }

    /**
     * Any added track forces processing. Without one, only cuts, a speed other than 1, muting or
     * active noise reduction do; otherwise run copies the track.
     */
    fun needsProcessing(): Boolean {
        if (config!!.backgroundTracks.tracks.isEmpty() && config!!.voiceTracks.tracks.isEmpty()) {
            val noRemovals = config!!.cutSegments.isNullOrEmpty()
            if (!noRemovals) return true
            // Check speed
            if (config!!.speed != 1.0f) return true
            if (config!!.muted) return true
            if (!noiseReducer.sourcePath.isNullOrBlank() && !(noiseReducer.strength <= 0.0001)) return true
            return false
        }
        return true
    }

    fun removeSegments(sourcePath: String) {
        // Remove segments (Cut regions)
        if (!config!!.cutSegments.isNullOrEmpty()) {
            val pcmSize = config!!.channelCount * 2048
            val buffer = ByteArray(pcmSize)
            val removeRanges = ArrayList<CutRange>()
            for (seg in config!!.cutSegments!!) {
                // Cut starts get the same timeOffset shift as the added tracks.
                removeRanges.add(CutRange(seg.start + timeOffset, seg.label, seg.duration))
            }

            // We write to new file
            val tempName = PcmCache.getDir() + RandomNames.next() + ".pcm"
            val sink = File(tempName).sink().buffer()
            val source = File(sourcePath).source().buffer()

            var totalRead = 0L
            var currentSize = 0L
            val metadataDeque = ArrayList<Long>()

            while (true) {
                val r = source.read(buffer)
                if (r <= 0 || cancelled) break

                // Despite its name this is microseconds: byte offset / channels / 2 bytes * 1e6 /
                // rate. For stereo at 44100, 8192 bytes gives 46439 µs. bufRange spans the chunk's
                // start and end in these units.
                val ms = totalRead / config!!.channelCount * 1000000L / 2L / sampleRate
                totalRead += r
                val bufRange = Range(ms, totalRead / config!!.channelCount * 1000000L / 2L / sampleRate)
                var playBackground: Pair<Long, Long>? = null

                // The first cut that overlaps the chunk decides the outcome. A fully covered chunk
                // is dropped. A cut ending inside it keeps the bytes after the end, and a cut
                // starting inside it keeps the bytes before the start.
                for (range in removeRanges) {
                    if (range.start >= range.end()) continue
                    val r2 = Range(range.start, range.end())
                    if (r2.contains(bufRange.lower) || r2.contains(bufRange.upper) || bufRange.contains(r2.lower) || bufRange.contains(r2.upper)) {
                        if (bufRange.lower >= range.start && bufRange.lower < range.end() && bufRange.upper >= range.start && bufRange.upper < range.end()) {
                            playBackground = Pair(-1L, -1L)
                            break
                        }
                        if (!bufRange.contains(range.start) && !bufRange.contains(range.end())) {
                            playBackground = Pair(-1L, -1L)
                            break
                        }
                        if (bufRange.upper > range.end()) {
                            // Microseconds become a byte count, and shr then shl channelCount
                            // rounds down to a multiple of the frame size. For stereo at 44100,
                            // 10000 µs gives 882 samples, then 1764 bytes, which is already a
                            // multiple of 4.
                            val p1 = ((range.end() - bufRange.lower) * config!!.channelCount * sampleRate / 1E06).toLong() * 2L shr config!!.channelCount shl config!!.channelCount
                            playBackground = Pair(p1, r - p1)
                            break
                        }
                        if (range.start < bufRange.upper && range.start > bufRange.lower) {
                            val p1 = ((range.start - bufRange.lower) * config!!.channelCount * sampleRate / 1E06).toLong() * 2L shr config!!.channelCount shl config!!.channelCount
                            playBackground = Pair(0L, p1)
                            break
                        }
                    }
                }

                // No overlapping cut means the whole chunk is copied unchanged.
                if (playBackground == null) {
                    sink.write(buffer, 0, r.toInt())
                    currentSize += r
                } else if (playBackground.second > 0L) {
                    val first = playBackground.first.toInt()
                    val second = playBackground.second.toInt()
                    sink.write(buffer, first, second)
                    // Records one output byte position per partial chunk; each one becomes the
                    // centre of a fade below.
                    if (first == 0) metadataDeque.add(currentSize + second)
                    else metadataDeque.add(currentSize + first)
                    currentSize += second.toLong()
                }
            }
            source.close()
            sink.flush()
            sink.close()

            // Copy back
            val oldFile = File(sourcePath)
            val newFile = File(tempName)
            AudioProcessThread.copyFile(newFile, oldFile)
            newFile.delete()

            // Fade around each cut to avoid clicks
            val channels = config!!.channelCount
            // The window holds fadeWindowSize frames on each side of a join. For stereo at 44100:
            // 1323*2*2*2 = 10584 bytes, so half is 5292.
            val duration = fadeWindowSize * 2 * channels * 2
            var b = ByteArray(duration)
            try {
                val half = (duration / 2).toLong()
                RandomAccessFile(sourcePath, "rw").use { raFile ->
                    for (offset in metadataDeque) {
                        var length: Long = b.size.toLong()
                        var seekPos = offset - half
                        val readoremove: Long // offset into the fade window

                        // Near the file start the window is clipped, and readoremove shifts the
                        // curve index to match. For offset 1000: length 6292 bytes and readoremove
                        // 1073 frames.
                        if (seekPos < 0) {
                            length = b.size - (half - offset)
                            readoremove = (b.size - length) / 2 / channels
                            seekPos = 0
                        } else {
                            readoremove = 0L
                        }

                        raFile.seek(seekPos)
                        val read = raFile.read(b, 0, length.toInt())

                        // Process
                        val s = bytesToShorts(b)
                        for (i in 0 until read / 2 / channels) {
                            // This simplifies to (2cos(πi/W)+1)/3. The gain is 1 at the window
                            // edges, falls to 0 at i = W (the join) and is clamped to 0 from i =
                            // 2W/3 to 4W/3.
                            var mul = (Math.cos((i + readoremove).toInt() * 1.0 / fadeWindowSize * Math.PI + Math.PI) * -2.0 + 1.0) / 3.0
                            if (mul < 0.0) mul = 0.0
                            val mulFinal = mul.toFloat()
                            for (j in 0 until channels) {
                                val idx = i * channels + j
                                s[idx] = (s[idx] * mulFinal).toInt().toShort()
                            }
                        }
                        b = shortsToBytes(s, s.size)

                        // Write to file
                        raFile.seek(seekPos)
                        raFile.write(b, 0, read)
                    }
                }
            } catch (e: IOException) {
                // On an I/O error the fades stop, but the cut file already copied back is kept.
                e.printStackTrace()
            }
        }
    }

    override fun run() {
        // Without a source audio track and without muting there is nothing to produce, so the
        // thread finishes at once.
        if (!config!!.muted && audioTrackCount == 0) {
            mixer?.release()
            finish()
            Log.info(TAG, "AudioProcessThread finished  audio tracks $audioTrackCount")
            return
        }

        // Wait for the encoder to become ready
        try {
            Log.info(TAG, "waitForEncoderIsReady")
            // Waits at most 8 s; a timeout is not checked and processing still goes ahead.
            config!!.encoderReady.await(8000, TimeUnit.MILLISECONDS)
            Log.info(TAG, "EncoderIsReady")
        } catch (e: InterruptedException) {
            Log.error(TAG, "AudioProcessThread Exception", e)
        }

        if (cancelled) {
            // Cancelled
            mixer?.release()
            return
        }

        try {
            // Re-encoding or any edit goes through processAudio; otherwise the track is copied
            // unchanged.
            success = if (needsProcessing() || needsReencode) {
                processAudio()
            } else {
                copyTrack()
                true
            }
        } catch (e: Exception) {
            success = false
            error = e
            Log.error(TAG, "AudioProcessThread", e)
        }

        // The mixer is released and finish called on both the success and the failure path.
        mixer?.release()
        finish()
        Log.info(TAG, "AudioProcessThread finished")
    }

    companion object {
        @JvmField
        val TAG: Tag = Tag.Codec

        @JvmStatic
        fun copyFile(newFile: File, oldFile: File) {
            val source = newFile.source().buffer()
            try {
                val sink = oldFile.sink().buffer()
                try {
                    sink.writeAll(source)
                } finally {
                    sink.close()
                }
            } finally {
                source.close()
            }
        }
    }
}
