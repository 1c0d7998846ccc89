/*
 * Decodes an audio track of a content URI into a temporary PCM file in the external cache, then
 * produces a WAV at outputPath. The steps are to configure an AudioMixer with zero trim and shift,
 * pick the first audio track with MediaExtractor, decode through mixer.decodeToPcm, then copy and
 * write the WAV inside runCatching. Known failures come back as Result.failure, while exceptions
 * thrown before runCatching, such as from setDataSource, propagate. The finally block releases the
 * extractor and mixer on every exit, including the early returns.
 */
package unnamed

import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import java.io.File
import kotlinx.coroutines.CoroutineScope
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import okio.Path.Companion.toPath

class AudioToWavConverter(
    val sourceUri: Uri,
    val trackIndex: Int,
    val bitrate: Int,
    val outputPath: String
) {
    fun convert(coroutineScope: CoroutineScope): Result<Unit> {
        val context = AudioDefaults.appContext.value
        val tempFile = File(context.externalCacheDir, "temp.pcm")
        val tempPath = tempFile.absolutePath

        val mixer = AudioMixer(0.0, 0.0, 0.0)
        mixer.trimStart = 0.0
        mixer.trimEnd = 0.0
        mixer.timeShift = 0.0
        mixer.channelCount = this.bitrate

        val extractor = MediaExtractor()
        try {

        extractor.setDataSource(AudioDefaults.appContext.value, sourceUri, null)
        // The media's first audio track (a video's first track is often its picture).
        extractor.selectTrack((0 until extractor.trackCount).firstOrNull {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME).orEmpty().startsWith("audio/")
        } ?: return Result.failure(Exception("no audio track")))

        val duration = openMetadataFromUri(AudioDefaults.appContext.value, sourceUri).use {
            it.getDuration()
        }

        if (!mixer.decodeToPcm(
                extractor,
                trackIndex,
                false,
                null,
                tempPath
            )
        ) {
            return Result.failure(Exception("convert audio to wav failed"))
        }

        val wavPath = outputPath

        return runCatching<Unit> {
            // A decode that reported success but wrote no bytes is still turned into a failure
            // here.
            if (tempFile.length() <= 0L) {
                throw IllegalStateException("convert audio to wav failed")
            }

            FileSystem.SYSTEM.copy(tempFile.toOkioPath(), wavPath.toPath(false))

            val audioFormat = StateHolder(trackIndex, mixer.channelCount, false)

            WavWriter.saveAsWav(tempFile, File(wavPath), audioFormat)
        }
        } finally {
            extractor.release()
            mixer.release()
        }
    }
}
