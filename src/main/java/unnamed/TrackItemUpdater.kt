/*
 * Looks up and replaces clips in the TTS, speech or record track, chosen by track type. Other
 * track types report no clip and leave the tracks unchanged. The updater rebuilds the item for one
 * sentence from a revised audio clip and a resolved speaker, then writes it back through
 * updateTrackItem.
 */
@file:JvmName("TrackItemUpdater")

package unnamed

import com.rennovel.foundation.log.Log
import com.rennovel.voice.model.serialization.RawAudioClip
import java.io.File
import kotlin.time.DurationUnit
import kotlin.time.toDuration

fun AudioEditorApi.isAudioClipInTrack(
    trackType: TrackType,
    audioClipId: String
): Boolean {
    val value = when (trackType) {
        TrackType.Tts -> ttsTrackItemsFlow.value
        TrackType.Speech -> speechTrackItemsFlow.value
        TrackType.Record -> recordTrackItemsFlow.value
        else -> return false
    }
    return value.any { it.clip.clipId == audioClipId }
}

fun AudioEditorApi.updateTrackItemAfterRevise(
    trackType: TrackType,
    sentenceId: String,
    newText: String?,
    rawAudioClip: RawAudioClip,
    audioFile: File,
    dialogVoiceId: String?
) {
    Log.info(
        Log.Tag.App,
        "updateTrackItemAfterRevise: trackType: $trackType, sentenceId: $sentenceId, newText: $newText, newAudioClipId: ${rawAudioClip.id}"
    )
    val value = when (trackType) {
        TrackType.Tts -> ttsTrackItemsFlow.value
        TrackType.Speech -> speechTrackItemsFlow.value
        TrackType.Record -> recordTrackItemsFlow.value
        else -> return
    }
    // Only the first item with that sentence id is rebuilt. If no item matches, nothing happens.
    val item = value.find { it.clip.sentence.id == sentenceId }
    item?.let {
        val updated = item.clip.run {
            // The play range keeps its start and takes the new clip's length. For example, a start
            // of 2 s with a clip of 1500 ms gives a range from 2 s up to 3.5 s, and audioDuration
            // becomes 1.5 s.
            copy(
                clipId = rawAudioClip.id,
                file = audioFile,
                pitch = rawAudioClip.pitch,
                speed = rawAudioClip.speed,
                volume = rawAudioClip.volume,
                playRange = playRange.start.rangeUntil(
                    playRange.start + rawAudioClip.duration.toDuration(DurationUnit.MILLISECONDS)
                ),
                balancedVolume = rawAudioClip.balancedVolume,
                sentence = newText?.let { sentence.copy(text = newText) } ?: sentence,
                audioDuration = rawAudioClip.duration.toDuration(DurationUnit.MILLISECONDS),
            )
        }
        // An unmatched clip keeps an ASR speaker; any other speaker falls back to the default one.
        val speaker = dialogVoiceId?.let {
            // A dialog voice id comes first. It resolves to the matching ASR speaker; in the
            // record track an unmatched id becomes a new AsrSpeaker, and in other tracks it
            // throws. Without a dialog id, a TTS voice id gives a NamedSpeaker.
            findSpeakerByAsrId(dialogVoiceId)
                ?: if (trackType == TrackType.Record) AsrSpeaker(it) else error("asr speaker not found: $dialogVoiceId")
        } ?: rawAudioClip.ttsVoiceId?.let {
            NamedSpeaker(it)
        } ?: it.speaker.takeIf { it is AsrSpeaker } ?: DefaultSpeaker

        val newItem = it.copy(clip = updated, speaker = speaker)
        // The predicate matches by the same sentence id that was used to find the item.
        updateTrackItem(
            trackType,
            newItem,
            isNewClip = true,
            predicate = { item -> item.clip.sentence.id == sentenceId }
        )
    }
}
