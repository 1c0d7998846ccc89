package unnamed

import android.media.AudioRecord
import java.io.ByteArrayInputStream
import java.io.File

class AudioRecordingLambda(
    val recorder: AudioRecord,
    val manager: AudioRecordManager,
    val outputFile: File,
    val sessionId: String,
    ) : suspend (jj1) -> Unit {
    override suspend fun invoke(scope: jj1) {
        // With the encoder on, the buffer is sized for 44100 and StateHolder.DEFAULT_FORMAT, not
        // for the configured rate and format.
        val bufferSize = if (manager.waveConfig.useEncoder) {
            AudioRecordManager.nextLevel(44100, StateHolder.DEFAULT_FORMAT)
        } else {
            AudioRecordManager.nextLevel(manager.waveConfig.sampleRate, manager.waveConfig.format)
        }
        val buffer = ByteArray(bufferSize)

        // use closes the sink even if reading throws, but then no clip is inserted.
        pp9.m(pp9.B(outputFile)).use { sink ->
            while (manager.mutableRecordingState.value) {
                val read = recorder.read(buffer, 0, buffer.size)
                // AudioRecord.read returns zero or a negative error code on failure. Such reads
                // are skipped, not treated as fatal.
                if (read > 0) {
                    if (manager.waveConfig.useEncoder) {
                        // Pass the chunk through the recording callback
                        val inputStream = pp9.n(pp9.D(ByteArrayInputStream(buffer)))
                        manager.recordingCallback?.processStream(
                            inputStream,
                            sink,
                            manager.waveConfig.channelCount,
                            manager.waveConfig.sampleRate,
                            read
                        )
                    } else {
                        // Write the chunk as read
                        sink.u0(0, read, buffer)
                    }
                }
            }
            // Buffered bytes are flushed before use closes the sink.
            sink.flush()
        }

        // After recording completes, if scope is still active, insert the clip
        Logger5.i(manager.logTag,"AudioRecordManager before insertTranscribingClip")
        // The clip runs from recordingDuration to recordingDuration plus the time since startMark.
        // Both must be non-null here, or this throws.
        val duration = manager.recordingDuration!! ..< (manager.recordingDuration!! + manager.startMark!!.elapsedNow())
        // startMark is cleared even when no clip is inserted.
        manager.startMark = null
        if (kj1.e(scope)) {
            // clipCallback must be non-null by now.
            manager.insertTranscribingClip(
                duration,
                sessionId,
                manager.clipCallback!!
            )
        }
    }

}
