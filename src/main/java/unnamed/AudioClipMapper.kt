/*
 * Converts between the serialized RawSentence and RawAudioClip pair and the in-memory TrackItem,
 * in both directions. toSentence combines one record of each kind with a Speaker and an audio
 * file. toRawAudioClip and toRawSentence split a TrackItem back into the two raw records. Times
 * are stored as whole milliseconds and held in memory as Duration values.
 */
package unnamed

import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSentence
import kotlin.time.Duration
import java.io.File
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object AudioClipMapper {

    @JvmStatic
    fun toSentence(
        rawSentence: RawSentence,
        rawAudioClip: RawAudioClip,
        speaker: Speaker,
        audioFile: File,
    ): TrackItem {

        // Transcribing is always set to null here and is not read from the raw sentence.
        val metadata = ClipMetadata(
            id = rawSentence.id,
            text = rawSentence.text,
            transcribing = null,
            originalAudioClipId = rawSentence.originalAudioClipId,
        )

        // The play range is half-open, running from the interval's first value up to its last. For
        // example, [1200, 3400] gives 1.2 s until 3.4 s, and an empty interval makes first()
        // throw.
        return TrackItem(
            clip = AudioClip(
                clipId = rawAudioClip.id,
                file = audioFile,
                pitch = rawAudioClip.pitch,
                speed = rawAudioClip.speed,
                volume = rawAudioClip.volume,
                sentence = metadata,
                balancedVolume = rawAudioClip.balancedVolume,
                rms = rawAudioClip.rms,
                url = rawAudioClip.url,
                playRange = rawSentence.interval.first()
                    .toDuration(kotlin.time.DurationUnit.MILLISECONDS)
                    .rangeUntil(
                        rawSentence.interval.last()
                            .toDuration(DurationUnit.MILLISECONDS)
                    ),
                audioDuration = rawAudioClip.duration.toDuration(DurationUnit.MILLISECONDS)
            ),
            speaker = speaker
        )
    }


    @JvmStatic
    fun toRawAudioClip(trackItem: TrackItem): RawAudioClip {
        // Only a NamedSpeaker contributes a voice id; any other speaker leaves ttsVoiceId null.
        // The duration is cut to whole milliseconds and narrowed to Int.
        return RawAudioClip(
            id = trackItem.clip.clipId,
            pitch = trackItem.clip.pitch,
            speed = trackItem.clip.speed,
            volume = trackItem.clip.volume,
            ttsVoiceId = (trackItem.speaker as? NamedSpeaker)?.id,
            balancedVolume = trackItem.clip.balancedVolume,
            url = trackItem.clip.url,
            duration = trackItem.clip.audioDuration.inWholeMilliseconds.toInt(),
            rms = trackItem.clip.rms
        )
    }

    /** The interval is the play range in milliseconds; a speaker without an id is saved as "". */
    @JvmStatic
    fun toRawSentence(trackItem: TrackItem): RawSentence {
        val clip = trackItem.clip
        // Parts of the range smaller than a millisecond are truncated, so a start of 1.2005 s is
        // written as 1200.
        return RawSentence(
            id = clip.sentence.id,
            text = clip.sentence.text,
            interval = listOf(clip.playRange.start, clip.playRange.endExclusive).map(Duration::inWholeMilliseconds),
            speakerId = trackItem.speaker.id.orEmpty(),
            audioClipId = clip.clipId,
            originalAudioClipId = clip.sentence.originalAudioClipId,
        )
    }
}
