/*
 * Checks that the requested audio file exists, opens, has an audio track and can seek to the
 * request's position, then reads it with a TrackReader. Each failed step returns an AudioFailure
 * message, as does any exception. A finished read returns CANCELLED or COMPLETED from the
 * inspector's cancelled flag.
 */
package unnamed

import android.media.MediaExtractor
import com.rennovel.foundation.log.Log
import java.io.File

fun AudioInspector.validateAudioFile(request: AudioRequest): AudioResult {
    val trackReader = TrackReader(this, 8)

    val file = File(request.path)
    if (!file.exists()) {
        Log.error(AudioInspector.TAG, "file %s does not exist!", request.path)
        return unnamed.AudioFailure("File not exists!")
    }

    val mediaExtractor = MediaExtractor()
    return try {
        mediaExtractor.setDataSource(request.path)
        val trackWrapper = AudioInspector.findAudioTrack(mediaExtractor) ?: return unnamed.AudioFailure("Unable to find audio track!")
        mediaExtractor.selectTrack(trackWrapper.index)
        if (!AudioInspector.seekTo(mediaExtractor, request)) {
            return unnamed.AudioFailure("Unable to seek!")
        }

        trackReader.invoke(mediaExtractor, request, trackWrapper)
        if (cancelled) unnamed.AudioStatus.CANCELLED else unnamed.AudioStatus.COMPLETED
    } catch (e: Exception) {
        unnamed.AudioFailure(e.toString())
    } finally {
        // Runs on every path after the extractor is created, including the early returns inside
        // try.
        mediaExtractor.release()
    }
}
