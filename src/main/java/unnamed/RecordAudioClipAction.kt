/*
 * Marks a clip as transcribing and then requests its transcription. The clip gets new metadata
 * with a random id and empty text, and the metadata links back to the clip's own clipId. The item
 * is written into the Record track before onTranscribeResult receives the original request.
 */
package unnamed

import java.util.UUID

class RecordAudioClipAction(
    val repository: AudioRecordManager,
    val request: TrackItem
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        val editorState = repository.audioClipManager
        val trackType = TrackType.Record
        val actualClip = request.clip
        val updatedClip = actualClip.copy(
            sentence = ClipMetadata(
                id = UUID.randomUUID().toString(),
                text = "",
                transcribing = true,
                originalAudioClipId = actualClip.clipId
            )
        )

        val updatedTrackItem = request.copy(
            clip = updatedClip
        )

        editorState.updateTrackItem(trackType, updatedTrackItem, false) { it.id == updatedTrackItem.id }
        // request.language!! throws when no language is set, after the track item was already
        // updated.
        repository.onTranscribeResult(
            request,
            request.language!!
        )
    }
}
