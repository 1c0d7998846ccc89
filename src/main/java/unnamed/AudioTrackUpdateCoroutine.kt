/*
 * Applies a voice modification to its track item. It resolves the clip's audio file, picks the
 * items flow for the current track type, finds the item by sentence id and sends an
 * ApplyVoiceModifiedCommand to the view model. A missing audio file or item is only logged, and an
 * unsupported track type throws NotImplementedError.
 */
package unnamed

import com.rennovel.foundation.log.Log
import com.rennovel.foundation.log.Log.Tag

class AudioTrackUpdateCoroutine(
    val viewModel: AudioEditorViewModel,
) : suspend (VoiceModified) -> Unit {
    override suspend operator fun invoke(audioResult: VoiceModified) {
        val audioFile = audioResult.audioClip.id
        val loader = this.viewModel.repo.shotDataSource.findAudioFile(audioFile)
        if (loader != null) {
            // currentTrackType must already be set, or the non-null assertion throws.
            val type = this.viewModel.currentTrackType!!
            val audioClipManager = this.viewModel.audioClipManager
            val flow = when (type.ordinal) {
                0 -> audioClipManager.speechTrackItemsFlow
                1 -> audioClipManager.ttsTrackItemsFlow
                2 -> audioClipManager.recordTrackItemsFlow
                else -> {
                    val message = "Not supported trackType: " + type
                    throw NotImplementedError("An operation is not implemented: " + message)
                }
            }
            val audioRenderResultId = audioResult.sentenceId
            // Takes the first item whose clip sentence id equals the result's sentence id, so
            // later duplicates are ignored.
            val trackItem = flow.value.firstOrNull { it.clip.sentence.id == audioRenderResultId }
            if (trackItem != null) {
                // Both event subtypes build the same command, with false as second argument; any
                // other VoiceModified subtype is dropped without a log.
                if (audioResult is VoiceModifiedEvent) {
                    val trackType = this.viewModel.currentTrackType!!
                    this.viewModel.applyCommand(ApplyVoiceModifiedCommand(trackType, trackItem, audioResult, loader), false)
                } else if (audioResult is VoiceModifiedEventSimple) {
                    val trackType = this.viewModel.currentTrackType!!
                    this.viewModel.applyCommand(ApplyVoiceModifiedCommand(trackType, trackItem, audioResult, loader), false)
                }
            } else {
                Log.info(Tag.App, "track item not found: " + audioRenderResultId)
            }
        } else {
            Log.info(Tag.App, "createNewAudioClip audio file not found: " + audioResult.audioClip.id)
        }
    }
}
