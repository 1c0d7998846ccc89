package unnamed

import android.content.Context
import com.rennovel.foundation.log.Log
import com.rennovel.voice.editor.ChangeVoiceArgs

/**
 * History entry for a batch voice change. applyVoiceChanges applies the new voices and
 * reapplyToSentences puts the saved track items back.
 */
class VoiceChangeTask(
    private val oldTrackItems: ArrayList<TrackItem>,
    private val changes: List<ChangeVoiceArgs>,
    private val trackRepo: TrackRepo,
) : EditorBaseFragment() {
    private val context: Lazy<Context> = LazyFactory.inject(Context::class.java)

    /**
     * Resolved once at construction through the injected Context. Title and summary are the same
     * string.
     */
    private val summary = context.value.getString(R.string.history_change)

    private val title = summary

    override fun getTitle(): String {
        return title
    }

    override fun getSummary(): String {
        return summary
    }

    private fun applySystemTtsVoiceChanges(
        changes: List<ChangeVoiceArgs>,
        trackRepo: TrackRepo,
    ) {
        val editor = getEditor() as VoiceEditor
        // A change whose audio file is not in the file store is logged and skipped, and the
        // remaining changes still apply.
        changes.forEach { change ->
            val id = change.rawAudioClip.id
            val file = trackRepo.fileStore.findFile(id)
            if (file != null) {
                // Each change is applied to all three track types because the sentence's item may
                // be in any of them.
                listOf(TrackType.Speech, TrackType.Tts, TrackType.Record).forEach { trackType ->
                    val sentenceId = change.sentenceId
                    val parsedAudio = change.rawAudioClip
                    val speaker = change.speaker
                    TrackItemUpdater.updateTrackItemAfterRevise(
                        editor.clipStore,
                        trackType,
                        sentenceId,
                        null,
                        parsedAudio,
                        file,
                        if (speaker.type == "asr") speaker.speakerId else null
                    )
                }
            } else {
                Logger.warn(Log.Tag.App, "batchChangeTrackItemsVoice audio file not found: ${change.rawAudioClip.id}")
            }
        }
    }

    override fun applyVoiceChanges() {
        applySystemTtsVoiceChanges(changes, trackRepo)
    }

    override fun reapplyToSentences() {
        val editor = getEditor() as VoiceEditor
        oldTrackItems.forEach { trackItem ->
            val sentenceId = trackItem.clip.sentence.id

            val store = editor.clipStore
            val type = store.let {
                // Lists are checked in the order Speech, Tts, Record, and the first one holding
                // the sentence decides the type.
                when {
                    it.speechItems().value.any { item -> item.clip.sentence.id == sentenceId } ->
                        TrackType.Speech

                    it.ttsItems().value.any { item -> item.clip.sentence.id == sentenceId } ->
                        TrackType.Tts

                    it.recordItems().value.any { item -> item.clip.sentence.id == sentenceId } ->
                        TrackType.Record

                    else -> null
                }
            }

            // Sentences found in no list are only logged.
            if (type != null) {
                store.replaceItem(type, trackItem, true) { return@replaceItem trackItem }
            } else {
                Logger.warn(
                    Log.Tag.App,
                    "batchChangeTrackItemsVoice sentence not found: ${trackItem.clip.sentence.id}"
                )
            }
        }
    }
}
