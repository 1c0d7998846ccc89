/*
 * An undoable editor history step that changes the voice of several sentences. Redo applies each
 * change's new audio to the speech, TTS and record tracks. Undo puts the saved old track items
 * back into whichever track now holds their sentence. Title and summary are the same localized
 * string, resolved while the step is constructed.
 */
package unnamed

import android.content.Context
import com.rennovel.foundation.log.Log
import com.rennovel.voice.editor.ChangeVoiceArgs
import org.koin.java.KoinJavaComponent

class VoiceChangeTask(
    private val oldTrackItems: ArrayList<TrackItem>,
    private val changes: List<ChangeVoiceArgs>,
    private val trackRepo: ShotTimelineLoader,
) : EditorBaseFragment() {
    private val context: Lazy<Context> = KoinJavaComponent.inject(Context::class.java)

    /**
     * Reading the value here means the Koin-injected Context is resolved during construction, so
     * Koin must already provide a Context when the step is created.
     */
    private val summary = context.value.getString(R.string.history_change)

    private val title = summary

    override fun getTitle(): String {
        return title
    }

    override fun getSummary(): String {
        return summary
    }

    /**
     * The same update is sent for all three track types for each change. The speaker id is passed
     * only when the speaker type is "asr". A change whose audio file cannot be found by clip id is
     * logged and skipped, and the remaining changes still apply.
     */
    private fun applySystemTtsVoiceChanges(
        changes: List<ChangeVoiceArgs>,
        trackRepo: ShotTimelineLoader,
    ) {
        // The editor must be a ClipSnapshotFactory, or this cast throws.
        val editor = editor as ClipSnapshotFactory
        changes.forEach { change ->
            val id = change.rawAudioClip.id
            val file = trackRepo.shotDataSource.findAudioFile(id)
            if (file != null) {
                listOf(TrackType.Speech, TrackType.Tts, TrackType.Record).forEach { trackType ->
                    val sentenceId = change.sentenceId
                    val parsedAudio = change.rawAudioClip
                    val speaker = change.speaker
                    editor.audioClipManager.updateTrackItemAfterRevise(
                        trackType,
                        sentenceId,
                        null,
                        parsedAudio,
                        file,
                        if (speaker.type == "asr") speaker.speakerId else null
                    )
                }
            } else {
                Log.warn(Log.Tag.App, "batchChangeTrackItemsVoice audio file not found: ${change.rawAudioClip.id}")
            }
        }
    }

    override fun redo() {
        applySystemTtsVoiceChanges(changes, trackRepo)
    }

    override fun undo() {
        // For each saved item, finds the first track in the order speech, TTS, record whose
        // current items include its sentence. It then replaces the matching item there with the
        // saved one.
        val editor = editor as ClipSnapshotFactory
        oldTrackItems.forEach { trackItem ->
            val sentenceId = trackItem.clip.sentence.id

            val store = editor.audioClipManager
            val type = store.let {
                when {
                    it.speechTrackItemsFlow.value.any { item -> item.clip.sentence.id == sentenceId } ->
                        TrackType.Speech

                    it.ttsTrackItemsFlow.value.any { item -> item.clip.sentence.id == sentenceId } ->
                        TrackType.Tts

                    it.recordTrackItemsFlow.value.any { item -> item.clip.sentence.id == sentenceId } ->
                        TrackType.Record

                    else -> null
                }
            }

            // A sentence found in no track is logged and skipped, and the remaining items are
            // still restored.
            if (type != null) {
                store.updateTrackItem(type, trackItem, true) { it.clip.sentence.id == sentenceId }
            } else {
                Log.warn(
                    Log.Tag.App,
                    "batchChangeTrackItemsVoice sentence not found: ${trackItem.clip.sentence.id}"
                )
            }
        }
    }
}
