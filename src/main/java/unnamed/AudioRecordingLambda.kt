/*
 * Reads audio from an AudioRecord into a file while manager.isRecordingFlow is true, either
 * handing each chunk to the manager's recordingCallback or writing the raw bytes. Afterwards it
 * builds this recording's time range from recordingDuration and startMark, clears startMark, moves
 * recordingDuration forward, and inserts a transcribing clip if the scope is still active.
 * recordingDuration and startMark must be non-null, and asrLanguage too when the scope is active,
 * or a NullPointerException is thrown.
 */
package unnamed

import android.media.AudioRecord
import com.rennovel.foundation.log.Log
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import okio.buffer
import okio.sink
import okio.source

class AudioRecordingLambda(
    val recorder: AudioRecord,
    val manager: AudioRecordManager,
    val outputFile: File,
    val sessionId: String,
    ) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The encoder path sizes the buffer for 44100 Hz and StateHolder.DEFAULT_FORMAT, not for
        // the configured sample rate and format.
        val bufferSize = if (manager.waveConfig.useEncoder) {
            manager.nextLevel(44100, StateHolder.DEFAULT_FORMAT)
        } else {
            manager.nextLevel(manager.waveConfig.sampleRate, manager.waveConfig.format)
        }
        val buffer = ByteArray(bufferSize)

        outputFile.sink().buffer().use { sink ->
            while (manager.isRecordingFlow.value) {
                val read = recorder.read(buffer, 0, buffer.size)
                if (read > 0) {
                    if (manager.waveConfig.useEncoder) {
                        // Pass the chunk through the recording callback
                        val inputStream = ByteArrayInputStream(buffer, 0, read).source().buffer()
                        // With no recordingCallback set, encoder-mode chunks are dropped and
                        // nothing is written for them.
                        manager.recordingCallback?.processStream(
                            inputStream,
                            sink,
                            manager.waveConfig.channelCount,
                            manager.waveConfig.sampleRate,
                            read
                        )
                    } else {
                        // Write the chunk as read
                        sink.write(buffer, 0, read)
                    }
                }
            }
            // Pushes the buffered bytes to the file before use closes the sink.
            sink.flush()
        }

        // After recording completes, if scope is still active, insert the clip
        Log.info(manager.logTag,"AudioRecordManager before insertTranscribingClip")
        // Example: a recordingDuration of 5s and 3s elapsed since startMark give the range
        // 5s..<8s.
        val duration = manager.recordingDuration!! ..< (manager.recordingDuration!! + manager.startMark!!.elapsedNow())
        manager.startMark = null
        // A later recording continues where this one ends.
        manager.recordingDuration = duration.endExclusive
        // When the coroutine was cancelled, the file is kept and the duration still advances, but
        // no clip is inserted.
        if (scope.isActive) {
            manager.insertTranscribingClip(
                duration,
                sessionId,
                manager.asrLanguage!!
            )
        }
    }

}
