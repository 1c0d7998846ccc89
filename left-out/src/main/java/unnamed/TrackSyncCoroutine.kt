/*
 * Starts two coroutine tasks that sync transcribing sentences for a shot timeline. Tracks are
 * first converted to serializable sentences. Pending tracks also yield a status list holding only
 * ongoing or failed sentences. A status task is launched with that list, then a sync task with the
 * three sentence lists, and the second launch's result is returned.
 */
package unnamed

import com.rennovel.voice.model.serialization.RawTranscribingSentence

internal fun LaunchScope.syncPendingFailedTranscribingSentences(
    viewModel: ShotTimelineLoader,
    currentTracks: List<TrackItem>,
    selectedTracks: List<TrackItem>,
    pendingTracks: List<TrackItem>
): Any? {
    val currentSentences = currentTracks.map { SentenceSerializer.toSerializableRawTranscribingSentence(it) }
    val selectedSentences = selectedTracks.map { SentenceSerializer.toSerializableRawTranscribingSentence(it) }
    // Each entry takes its sentence id, a status and the track's language tag.
    val statusList = buildList<RawTranscribingSentence> {
        pendingTracks.forEach { item ->
            val status = when {
                // Ongoing tracks and failed tracks need a language, since the !! throws
                // NullPointerException when it is null.
                item.clip.sentence.isOngoing() -> {
                    RawTranscribingSentence(
                        item.clip.sentence.id,
                        RawTranscribingSentence.Status.ongoing,
                        item.language!!.getLangTag()
                    )
                }

                // Only an explicit false counts as failed, so a null succeeded yields no entry.
                item.clip.sentence.succeeded == false -> {
                    RawTranscribingSentence(
                        item.clip.sentence.id,
                        RawTranscribingSentence.Status.failed,
                        item.language!!.getLangTag()
                    )
                }

                else -> null
            }
            if (status != null) add(status)
        }
    }
    // Built from the same pending tracks as the status list, but including every one of them, not
    // just ongoing or failed ones.
    val sourceSentences = pendingTracks.map { SentenceSerializer.toSerializableRawTranscribingSentence(it) }
    // Mask 3: default context and default start mode.
    CoroutineRunner.launch(this, null, null, TranscribingStatusTask(viewModel, statusList, null), 3)
    // The first launch's result is discarded, so callers receive only what the sentence sync
    // launch returns.
    return CoroutineRunner.launch(
        this,
        null,
        null,
        SentenceSyncTask(viewModel, currentSentences, selectedSentences, sourceSentences, null),
        3
    )
}
