/*
 * Edits audio clips held by an AudioEditorApi: a clip is looked up in the list for its track type,
 * copied with one changed field and handed back through updateTrackItem, matched by clip id. The
 * bulk methods turn a list of changes into an id-to-value map and pass its keys with a numbered
 * ClipTransformLambda to copyAudioClips. Rendered results go back through
 * updateTrackItemAfterRevise.
 */
package unnamed

import java.io.File
import kotlin.ranges.OpenEndRange
import kotlin.time.Duration

class ClipSnapshotFactory (
    audioClipManager: AudioEditorApi
) : AudioClipEditorApi {
    val audioClipManager: AudioEditorApi = audioClipManager

    fun findClip(trackType: TrackType, audioClipId: String): TrackItem? {
        val clips = when (trackType.ordinal) {
            1 -> audioClipManager.ttsTrackItemsFlow.value
            0 -> audioClipManager.speechTrackItemsFlow.value
            2 -> audioClipManager.recordTrackItemsFlow.value
            else -> TODO("unsupported track type: $trackType")
        }
        // Returns the first item with that id, or null when the list has none.
        return clips.find { it.clip.clipId == audioClipId }
    }
    override fun setGain(trackType: TrackType, audioClipId: String, value: Double) {
        // The !! throws NullPointerException when no clip with that id is on the track, so each
        // setter needs an existing clip.
        val existClip = findClip(trackType, audioClipId)!!
        val revisedClip = existClip.copy(clip = existClip.clip.copy(volume = value))
        audioClipManager.updateTrackItem(trackType, revisedClip, false) { it.clip.clipId == audioClipId }
    }
    override fun setPan(trackType: TrackType, audioClipId: String, value: Double) {
        val existClip = findClip(trackType, audioClipId)!!
        val revisedClip = existClip.copy(clip = existClip.clip.copy(pitch = value))
        audioClipManager.updateTrackItem(trackType, revisedClip, false) { it.clip.clipId == audioClipId }
    }
    override fun setSpeed(trackType: TrackType, audioClipId: String, value: Double) {
        val existClip = findClip(trackType, audioClipId)!!
        // Keep the left edge fixed and scale the played length by the ratio
        // of the old speed to the new one.
        val oldDuration = existClip.clip.playRange.endExclusive - existClip.clip.playRange.start
        // For example, a 10 s range played at speed 1.0 and set to speed 2.0 becomes 10 × 1.0 /
        // 2.0 = 5 s, still starting where it did.
        val newDuration = oldDuration * existClip.clip.speed / value
        val revisedClip = existClip.copy(
            clip = existClip.clip.copy(
                speed = value,
                playRange = existClip.clip.playRange.start..<
                        (existClip.clip.playRange.start + newDuration),
            ),
        )
        audioClipManager.updateTrackItem(trackType, revisedClip, false) { it.clip.clipId == audioClipId }
    }
    override fun setPlayRange(
        trackType: TrackType,
        audioClipId: String,
        playRange: OpenEndRange<Duration>,
    ) {
        val existClip = findClip(trackType, audioClipId)!!
        val revisedClip = existClip.copy(clip = existClip.clip.copy(playRange = playRange))
        audioClipManager.updateTrackItem(trackType, revisedClip, false) { it.clip.clipId == audioClipId }
    }
    fun applyOffsets(changes: List<ClipChange>) {
        // associate keeps the last value for a repeated clip id, so each clip receives one change.
        val updateById = changes.associate { it.clipId to it.value }
        // The number 0, 1 or 2 given to ClipTransformLambda is all that differs between these
        // three methods; the map and key list are built the same way.
        audioClipManager.copyAudioClips(updateById.keys.toList(), ClipTransformLambda(0, updateById))
    }
    fun applyDurations(changes: List<ClipChange>) {
        val durationDeltas = changes.associate { it.clipId to it.value }
        audioClipManager.copyAudioClips(durationDeltas.keys.toList(), ClipTransformLambda(1, durationDeltas))
    }
    fun applyFades(changes: List<ClipChange>) {
        val fadeSpecsById = changes.associate { it.clipId to it.value }
        audioClipManager.copyAudioClips(fadeSpecsById.keys.toList(), ClipTransformLambda(2, fadeSpecsById))
    }

    /**
     * The text is taken only from a VoiceModifiedEvent; any other result passes null.
     */
    fun onRenderFinished(trackType: TrackType, result: VoiceModified, audioFile: File) {
        // Sentence id, audio clip and speaker id come from the result whatever its concrete type.
        audioClipManager.updateTrackItemAfterRevise(
            trackType = trackType,
            sentenceId = result.sentenceId,
            newText = (result as? VoiceModifiedEvent)?.text,
            rawAudioClip = result.audioClip,
            audioFile = audioFile,
            dialogVoiceId = result.speakerId,
        )
    }
}
