/*
 * Prepares audio tracks and mixes them, as 16-bit little-endian PCM, into buffers supplied by the
 * caller. setTracks fills the shared track list. convertTracks stores the output rate and channel
 * count, then decodes AAC/M4A input (or reformats WAV input) into cached .pcm files, and
 * applySpeed can re-render WAV tracks at a new tempo. Each mixAudio or mixBgm call first turns
 * every track's start and duration into byte offsets from the stored format. It then gets or
 * creates a per-track source in MixAudioCache and hands it to mixTrack, which sums the track into
 * the buffer with soft limiting. deleteTempFiles removes the converted outputs afterwards.
 */
package unnamed

import android.media.MediaExtractor
import com.rennovel.foundation.log.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import okio.Buffer
import okio.buffer
import okio.sink
import okio.source

class AudioMixer2 {
    /**
     * Scratch buffer that receives each track's raw bytes in mixTrack; mixAudio and mixBgm grow it
     * to at least the caller buffer's size and never shrink it.
     */
    @JvmField
    var mixBuffer: ByteArray? = null

    /**
     * Copy-on-write, so the loops over getTracks() iterate a snapshot even if setTracks clears and
     * refills the list at the same time.
     */
    @JvmField
    val tracks = CopyOnWriteArrayList<AudioInfo>()

    /**
     * Output rate in Hz, set by convertTracks; updateTrackOffsets and applySpeed read it, so while
     * it is still the default of 0 every computed byte offset is 0.
     */
    @JvmField
    var sampleRate = 0

    /**
     * Decoder for AAC/M4A input, created per track in convertTracks and released and nulled after
     * that track or on failure.
     */
    @JvmField
    var pcmMixer: AudioMixer? = null

    /**
     * Output channel count, set by convertTracks; with 1 or 2 the offsets from updateTrackOffsets
     * line up with whole frames.
     */
    @JvmField
    var channels = 1

    /**
     * Replaces the list with the entries whose path is non-null; a null or empty argument just
     * leaves it empty.
     */
    @Synchronized
    fun setTracks(tracks: ArrayList<AudioInfo>?) {
        this.tracks.clear()
        if (tracks == null || tracks.isEmpty()) {
            return
        }
        for (info in tracks) {
            if (info.path != null) {
                this.tracks.add(info)
            }
        }
    }

    /**
     * 音频预处理
     */
    @Throws(IOException::class)
    fun convertTracks(sampleRate: Int, channels: Int) {
        // Stored before the loop so that the duration estimate below, updateTrackOffsets and
        // applySpeed all use the same format.
        this.channels = channels
        this.sampleRate = sampleRate
        for (track in getTracks()) {
            val path = track.path!!.lowercase()
            if (path.endsWith(".m4a") || path.endsWith(".aac")) {
                if (pcmMixer == null) {
                    pcmMixer = AudioMixer(0.0, 0.0, 0.0)
                }
                val extractor = MediaExtractor()
                val output: String
                try {
                    extractor.setDataSource(track.path!!)
                    extractor.selectTrack(0)
                    // Pitch and tempo reach the decoder only when the track asks for tempo
                    // processing, and rate is held at 0.
                    if (track.useTempo) {
                        val mixer = pcmMixer!!
                        mixer.pitch = track.pitch
                        mixer.rate = 0.0
                        mixer.tempo = track.tempo
                        mixer.channelCount = this.channels
                    }
                    // random 10-letter file name
                    val random = Random()
                    val name = StringBuilder(10)
                    for (i in 0 until 10) {
                        // nextFloat is below 1, so the offset is 0 to 25 and each character is a
                        // lowercase letter a to z.
                        name.append('a' + (random.nextFloat() * 26).toInt())
                    }
                    output = PcmCache.getDir() + name.toString() + ".pcm"
                    pcmMixer!!.decodeToPcm(extractor, this.sampleRate, track.useTempo, null, output)
                } catch (e: Exception) {
                    extractor.release()
                    pcmMixer?.release()
                    pcmMixer = null
                    throw e
                }
                track.outputPath = output
                extractor.release()
                // Duration in microseconds from the PCM size at 2 bytes per sample: 176400 bytes
                // at 44100 Hz stereo gives 176400*1000000/2/44100/2 = 1000000.
                if (track.duration == 0L) {
                    track.duration =
                        File(track.outputPath!!).length() * 1000000L / 2L / this.sampleRate / this.channels
                }
                pcmMixer!!.release()
                pcmMixer = null
            } else if (path.endsWith(".wav")) {
                val header = WavHeaders.read(track.path!!)
                // WAV input is rewritten only when its format differs from the target or pitch or
                // tempo is set; otherwise, or with an unreadable header, outputPath is left
                // unchanged.
                if (header != null && (header.channels != channels ||
                            header.sampleRate != sampleRate ||
                            track.pitch != 0.0 ||
                            track.tempo != 0.0)
                ) {
                    val processor: AudioProcessor = AudioProcessor()
                    val output = PcmCache.getDir() + RandomNames.next() + ".pcm"
                    val input = track.path!!
                    val pitch = track.pitch
                    val tempo = track.tempo
                    val inputHeader = WavHeaders.read(input)
                    if (inputHeader != null) {
                        val sink = File(output).sink().buffer()
                        val source = File(input).source().buffer()
                        // Processing starts at the header's data offset so header bytes are not
                        // read as samples.
                        source.skip(inputHeader.dataOffset)
                        // outputPath is set only when the processor reports success, so a failed
                        // conversion leaves the track's previous output in place.
                        if (processor.process(
                                source,
                                sink,
                                inputHeader.channels,
                                inputHeader.sampleRate,
                                channels,
                                sampleRate,
                                tempo,
                                pitch,
                                0.0,
                                true
                            )
                        ) {
                            track.outputPath = output
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除转换生成文件
     */
    fun deleteTempFiles() {
        if (getTracks().isEmpty()) {
            return
        }
        for (track in getTracks()) {
            // Only converted files are deleted; source paths are kept, and outputPath still names
            // the removed file.
            track.outputPath?.run {
                val file = File(this)
                if (file.exists()) {
                    file.delete()
                }
            }
        }
    }

    /**
     * Returns the live list itself, not a copy.
     */
    @Synchronized
    fun getTracks(): CopyOnWriteArrayList<AudioInfo> {
        return tracks
    }

    @Throws(IOException::class)
    fun mixAudio(
        position: Long,
        videoDuration: Long,
        buffer: ByteArray?
    ) {
        // With no tracks the caller's buffer is left untouched.
        if (tracks.isEmpty()) {
            return
        }
        // Recomputed on every call so tracks changed by applySpeed or setTracks get current byte
        // offsets.
        updateTrackOffsets()
        // buffer must be non-null here: both the size check and the allocation dereference it.
        if (mixBuffer == null || mixBuffer!!.size < buffer!!.size) {
            mixBuffer = ByteArray(buffer!!.size)
        }
        val holder = MixAudioCache
        for (track in getTracks()) {
            val tagCode = holder.keyOf(track)
            val mixers = holder.pcmSources
            // Double-checked creation under the MixAudioCache class lock, so two threads racing on
            // the same key do not both build a source.
            if (mixers[tagCode] == null) {
                synchronized(MixAudioCache::class.java) {
                    if (mixers[tagCode] == null) {
                        mixers[tagCode] = holder.createPcmSource(track)
                    }
                }
            }
            mixTrack(buffer, position, videoDuration, track, mixers[tagCode])
        }
    }

    @Throws(IOException::class)
    fun mixTrack(
        buffer: ByteArray?,
        position: Long,
        videoDuration: Long,
        track: AudioInfo,
        source: MixSource?
    ) {
        if (source == null) {
            return
        }
        // startByte and position are byte offsets in the output stream, so renderStart is how far
        // into the track's data the buffer begins, and it is negative before the track starts.
        val startByte = track.startByte
        val renderStart = (position - startByte).toInt()
        val temp = mixBuffer!!
        // Every source handed in must be a FileMixSource; any other type fails at this cast.
        val fileSource = source as FileMixSource
        val bytesRead = when (fileSource.kind) {
            // loops over the file, wrapping around to the start of its data
            1 -> {
                // For kind 1 the read position is renderStart modulo the data length: 2501 into
                // 1000 data bytes gives 501, which is bumped to 502 to land on a 2-byte sample
                // boundary.
                val x = RandomAccessFile(fileSource.path, "r")
                var offset = renderStart % (x.length() - fileSource.dataOffset)
                offset += (offset % 2)
                // max clamps a negative offset, from a buffer that begins before the track, to the
                // start of the data.
                x.seek(max(offset + fileSource.dataOffset, fileSource.dataOffset))
                var read = x.read(temp)
                // A short read means the end of the file was hit, so the rest of temp is filled
                // from the start of the data.
                if (read < temp.size) {
                    if (read < 0) read = 0
                    x.seek(fileSource.dataOffset)
                    read = x.read(temp, read, temp.size - read)
                }
                x.close()
                read
            }

            else -> {
                // trackEnd is the byte just past the track in output coordinates.
                val trackEnd = track.lengthBytes + startByte
                // The track is skipped and buffer left unchanged when the track starts after
                // videoDuration or ended at or before position.
                if (videoDuration < startByte || trackEnd <= position) {
                    return
                }
                // temp is zeroed when the buffer begins before the track or the track ends before
                // videoDuration, so unread parts mix as silence.
                if (renderStart < 0 || trackEnd < videoDuration) {
                    temp.fill(0)
                }
                val n = fileSource.readInto(temp, renderStart)
                // Bytes past the track length are silenced: lengthBytes 10000, renderStart 9000
                // and a 4096-byte temp clear indices 1000 to 4095.
                if (renderStart + temp.size > track.lengthBytes) {
                    temp.fill(
                        (0).toByte(), (track.lengthBytes - renderStart).toInt(),
                        temp.size
                    )
                }
                n
            }
        }
        // Nothing is mixed if the source produced no bytes.
        if (bytesRead > 0) {
            val current = mixBuffer
            var volume2 = track.volume
            if (buffer != null || current != null) {
                val volume1: Double
                val mixBG: ByteArray
                val overlay: ByteArray?
                val length: Int
                val length2: Int
                // Because mixBuffer is grown to at least buffer.size, the else branch is the usual
                // one: temp is the background at track volume and buffer the overlay at 1.0, over
                // buffer.size bytes.
                if (buffer != null && current != null) {
                    if (buffer.size > current.size) {
                        volume1 = 1.0
                        overlay = current
                        mixBG = buffer
                        length = current.size
                    } else {
                        volume1 = volume2
                        volume2 = 1.0
                        overlay = buffer
                        mixBG = current
                        length = buffer.size
                    }
                    length2 = buffer.size
                } else {
                    // With only one array present there is no overlay, so each sample is just that
                    // array scaled.
                    if (buffer == null) {
                        volume1 = volume2
                        mixBG = current!!
                    } else {
                        volume1 = 1.0
                        mixBG = buffer
                    }
                    length2 = mixBG.size
                    overlay = null
                    length = 0
                }
                // gain restarts at 1 on every call, so limiting never carries over between buffers
                // or tracks.
                var gain = 1.0
                for (i in 0..<length2 / 2) {
                    val lo = i * 2
                    val hi = lo + 1
                    // Little-endian 16-bit sample: the high byte is shifted up and the low byte
                    // masked to unsigned, then toShort restores the sign before scaling by volume.
                    val sample1 =
                        (((mixBG[hi].toInt() shl 8) or (mixBG[lo].toInt() and 0xff)).toShort() * volume1).toInt()
                    // Past the overlay's length the overlay contributes silence.
                    val sample2 = if (i < length) {
                        (((overlay!![hi].toInt() shl 8) or (overlay[lo].toInt() and 0xff)).toShort() * volume2).toInt()
                    } else {
                        0
                    }
                    var value = ((sample1 + sample2) * gain).toInt()
                    // On overflow the sample is clamped and gain is lowered for the following
                    // samples: a sum of 40000 gives gain 32767/40000, about 0.819.
                    if (value > Short.MAX_VALUE) {
                        gain *= Short.MAX_VALUE / value.toDouble()
                        value = Short.MAX_VALUE.toInt()
                    }
                    // Negative overflow works the same way; both values are negative, so the ratio
                    // is positive, and -40000 gives 0.8192.
                    if (value < Short.MIN_VALUE) {
                        gain *= Short.MIN_VALUE / value.toDouble()
                        value = Short.MIN_VALUE.toInt()
                    }
                    // gain recovers by 1/32 of its distance to 1 per sample, so after 0.819 the
                    // next sample uses about 0.825.
                    if (gain < 1) {
                        gain += (1 - gain) / 32
                    }
                    // The result is written back into buffer in little-endian order, overwriting
                    // it with the mix.
                    buffer!![lo] = (value and 0xFF).toByte()
                    buffer[hi] = (value shr 8 and 0xFF).toByte()
                }
            }
        }
    }

    /**
     * Works like mixAudio, but the per-track sources are WavAudioProcessingBgmMixer instances in
     * bgmMixers, configured from the channels and sampleRate arguments, while byte offsets still
     * come from this object's own fields.
     */
    @Throws(IOException::class)
    fun mixBgm(
        position: Long,
        videoDuration: Long,
        buffer: ByteArray?,
        channels: Int,
        sampleRate: Int
    ) {
        if (tracks.isEmpty()) {
            return
        }
        updateTrackOffsets()
        if (mixBuffer == null || mixBuffer!!.size < buffer!!.size) {
            mixBuffer = ByteArray(buffer!!.size)
        }
        val holder = MixAudioCache
        for (track in getTracks()) {
            val tagCode = holder.keyOf(track)
            val mixers = holder.bgmMixers
            if (mixers[tagCode] == null) {
                synchronized(MixAudioCache::class.java) {
                    if (mixers[tagCode] == null) {
                        // The mixer is cached by track key, so later calls with different channels
                        // or sampleRate keep the first configuration.
                        mixers[tagCode] = WavAudioProcessingBgmMixer(track.path!!, 2).apply {
                            this.sampleRate = sampleRate
                            this.channels = channels
                            pitch = track.pitch
                            tempo = track.tempo
                            processor = AudioProcessor()
                            this.buffer = Buffer()
                        }
                    }
                }
            }
            // mixTrack casts this to FileMixSource, so the cached mixer must also be one.
            mixTrack(buffer, position, videoDuration, track, mixers[tagCode] as WavAudioProcessingBgmMixer)
        }
    }

    /**
     * Converts each track's start and duration, taken as microseconds, into frame-aligned byte
     * counts at the stored rate and channel count.
     */
    fun updateTrackOffsets() {
        for (update in getTracks()) {
            val sampleRate = this.sampleRate
            // At 44100 Hz stereo with start 500000: 44100*2*500000*2/1E06 = 88200, plus 3 is
            // 88203, and shifting right then left by 2 gives 88200; shifting by channels matches
            // the frame size channels*2 for mono and stereo.
            val startBytes = sampleRate * 2 * update.start
            val channels = this.channels
            // rounded up to a whole frame
            update.startByte =
                ((channels * 2L + (startBytes * channels / 1E06).toLong() - 1L) shr channels) shl channels
            // Duration goes through the same rounding to give lengthBytes, which mixTrack uses to
            // end the track.
            val lengthBytes = sampleRate * 2 * update.duration
            update.lengthBytes =
                ((channels * 2L + (lengthBytes * channels / 1E06).toLong() - 1L) shr channels) shl channels
        }
    }

    /**
     * Scales start and duration by rate, and for paths ending in wav when rate is not 1 re-renders
     * the file at tempo 1/rate using the stored format; rate 2 doubles start and renders at tempo
     * 0.5, and path switches only if the new file exists.
     */
    @Throws(FileNotFoundException::class)
    fun applySpeed(rate: Float) {
        for (track in tracks) {
            track.start = (track.start * rate).toLong()
            track.duration = (track.duration * rate).toLong()
            if (track.path!!.lowercase()
                    .endsWith("wav") && rate != 1f
            ) {
                val to = PcmCache.getDir() + RandomNames.next() + ".wav"
                pcmToWav(track.path!!, to, sampleRate, channels, 1f / rate)
                val file = File(to)
                if (file.exists()) {
                    track.path = to
                }
            }
        }
    }

    @Throws(FileNotFoundException::class)
    private fun pcmToWav(
        from: String,
        to: String,
        sampleRate: Int,
        channels: Int,
        tempo: Float
    ) {
        // A missing input only logs a warning; no output file appears, so applySpeed keeps the old
        // path.
        if (!File(from).exists()) {
            Log.warn(
                Log.Tag.App,
                "error $from is not exists!"
            )
            return
        }
        // The intermediate PCM goes to an exportPcm folder under the app temp folder, created on
        // demand.
        val folder = AppFolders.getTempFolder().path + "/exportPcm/"
        val f = File(folder)
        if (!f.exists()) {
            f.mkdirs()
        }
        val pcmCache = folder + RandomNames.next() + ".pcm"
        val source = File(from).source().buffer()
        val pcm = File(pcmCache)
        // skips the input's WAV header
        source.skip(44L)
        // The tempo-processed samples are written as raw PCM to pcmCache, which becomes the data
        // chunk below.
        AudioTempoProcessor.processAudioFile(source, pcmCache, sampleRate, channels, tempo)
        val pcmFile = File(pcmCache)
        val wav = File(to)
        val stereo = channels == 2
        val tag = TAG
        val dataLength = pcmFile.length()
        // The WAV size fields are 32-bit, so data above Int.MAX_VALUE is only logged and no file
        // is written.
        if (dataLength > Int.MAX_VALUE) {
            Log.error(tag, "PCM data too large! (%d)", dataLength)
        } else {
            try {
                // Any channel count other than 2 is written as mono.
                val numChannels = if (stereo) 2 else 1
                // 16-bit PCM WAV header followed by the PCM data
                wav.sink().buffer().use { sink ->
                    sink.writeUtf8("RIFF")
                    val size = dataLength.toInt()
                    // The RIFF size counts everything after its own 8-byte prefix: 36 header bytes
                    // plus the data.
                    sink.writeIntLe(size + 36)
                    sink.writeUtf8("WAVE")
                    sink.writeUtf8("fmt ")
                    sink.writeIntLe(16)
                    sink.writeShortLe(1)
                    sink.writeShortLe(numChannels)
                    sink.writeIntLe(sampleRate)
                    // Byte rate and block align for 16-bit samples: 44100 Hz stereo gives 176400
                    // and 4.
                    sink.writeIntLe(sampleRate * numChannels * 16 / 8)
                    sink.writeShortLe(numChannels * 16 / 8)
                    sink.writeShortLe(16)
                    sink.writeUtf8("data")
                    sink.writeIntLe(size)
                    val data = pcmFile.source().buffer()
                    sink.writeAll(data)
                    data.close()
                }
            } catch (e: IOException) {
                Log.error(tag, "pcmToWav", e)
                // A partly written WAV is deleted so the exists check in applySpeed does not pick
                // it up.
                wav.delete()
            }
        }
        // The intermediate PCM is removed whether or not the WAV was written.
        if (pcm.exists()) {
            pcm.delete()
        }
    }

    companion object {
        private val TAG = Log.Tag.Ads
    }
}
