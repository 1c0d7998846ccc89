/*
 * Changes the tempo of raw 16-bit PCM. It reads the source in fixed chunks, turns each chunk into
 * shorts, runs it through a SoundTouch instance and writes the processed samples as bytes to the
 * output file. Once the source is exhausted and a pass reads nothing, SoundTouch is flushed and
 * drained before the method returns true. An IOException while reading or writing is logged and
 * gives false.
 */
package unnamed

import com.rennovel.audioToolbox.soundtouch.SoundTouchJni
import com.rennovel.foundation.log.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import okio.BufferedSource
import okio.buffer
import okio.sink

/**
 * 音频倍速处理器，基于SoundTouch实现
 */
object AudioTempoProcessor {
    /**
     * 处理音频文件的倍速
     * @param pcmFile PCM音频文件
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun processAudioFile(pcmFile: BufferedSource, outputFile: String, sampleRate: Int, channelCount: Int, tempo: Float): Boolean {
        //初始化
        val mSoundTouch = SoundTouchJni(0.0, 0.0, 0.0, sampleRate, channelCount)
        mSoundTouch.setTempo(tempo.toDouble())
        // Each input chunk holds 1024 16-bit samples per channel, for example 4096 bytes for
        // stereo.
        val needBytesCount = channelCount * 2048
        val mBytes = ByteArray(needBytesCount)
        // The output buffer holds at least four times the input samples: stereo at tempo 1.5 gives
        // 2 * 1024 * ((1 + 2) * 2) = 12288 shorts.
        val needShortsCount = channelCount * 1024 * ((tempo.toInt() + 2) * 2)
        val outputBuffer = ShortArray(needShortsCount)

        val trackfile = File(outputFile)
        val fileOutputStream = try {
            FileOutputStream(trackfile, false)
        } catch (e: FileNotFoundException) {
            pcmFile.close()
            mSoundTouch.release()
            throw e
        }
        val bufferWriter = fileOutputStream.sink().buffer()

        try {
            while (true) {
                var count = 0
                try {
                    // 读满一块输入，或读到结尾为止
                    while (true) {
                        val readBytesCount = pcmFile.read(mBytes, count, needBytesCount - count)
                        if (readBytesCount > 0) {
                            count += readBytesCount
                            if (!pcmFile.exhausted() && count < needBytesCount) continue
                        }
                        break
                    }

                    // Only whole 16-bit samples are converted, so a count of 4095 gives 4094.
                    val receiveBytesCount = count - count % 2

                    if (receiveBytesCount > 0) {
                        val inputBuffer = bytesToShorts(mBytes.copyOf(receiveBytesCount))!!
                        //将处理的数据取出
                        val msBuf: ByteArray = shortsToBytes(outputBuffer, mSoundTouch.processing(inputBuffer, outputBuffer))!!
                        bufferWriter.write(msBuf)
                    }

                    // The last partial chunk is processed on one pass, and the flush happens on
                    // the next pass, when nothing more can be read.
                    if (pcmFile.exhausted() && receiveBytesCount <= 0) {
                        //将SoundTouch内部缓存数据取出
                        mSoundTouch.flush()
                        var receiveSamples: Int
                        do {
                            //将处理后的数据取出
                            receiveSamples = mSoundTouch.readAllBuffer(outputBuffer)
                            val flushBuf: ByteArray = shortsToBytes(outputBuffer, receiveSamples)!!
                            bufferWriter.write(flushBuf)
                        } while (receiveSamples == needShortsCount)
                        bufferWriter.flush()
                        return true
                    }
                } catch (e: IOException) {
                    Log.error(Log.Tag.App, "error :$e")
                    return false
                }
            }
        } finally {
            // This runs on every return once the writer exists, closing both streams and releasing
            // the native instance.
            pcmFile.close()
            bufferWriter.close()
            mSoundTouch.release()
        }
    }
}
