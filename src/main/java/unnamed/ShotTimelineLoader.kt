/*
 * Loads and saves a shot's audio timeline through an AudioSource, with all file access run on
 * Dispatchers.IO. loadTimeline reads the raw tracks, sentences and transcribing records, then
 * turns each track's sentences into TrackItems through createSegment. Any sentence whose clip or
 * audio file is missing is dropped. Speech and TTS items resolve speakers from the loaded list,
 * while record items start with DefaultSpeaker and switch to ASR values when a transcribing record
 * matches. Track flags are stored in a separate config file. deleteStaleAudioClips decides which
 * clips to keep from the tracks file as it stands when called, so it sees only tracks saved before
 * it runs.
 */
package unnamed

import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSentence
import com.rennovel.voice.model.serialization.RawTranscribingSentence
import com.rennovel.voice.model.serialization.RawSpeaker
import com.rennovel.voice.model.serialization.RawTrackConfig
import com.rennovel.voice.model.serialization.RawTracks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class ShotTimelineLoader(@JvmField val shotDataSource: AudioSource) {

    fun createSegment(
        sentence: RawSentence,
        audioClips: List<RawAudioClip>,
        speakerResolver: (String) -> Any?
    ): TrackItem? {
        // Returns null when no clip has the sentence's clip id or the source has no audio file for
        // it, so the callers' mapNotNull drops that sentence.
        val clip = audioClips.firstOrNull { it.id == sentence.audioClipId } ?: return null
        val file = shotDataSource.findAudioFile(clip.id) ?: return null
        // A clip's own TTS voice id takes precedence over the sentence's speaker. The resolver's
        // result is cast to Speaker, so it must return one.
        return AudioClipMapper.toSentence(
            sentence,
            clip,
            clip.ttsVoiceId?.let { NamedSpeaker(it) } ?: speakerResolver(sentence.speakerId) as Speaker,
            file
        )
    }

    /**
     * Returns null when no config loads. Otherwise it returns the four tracks' mute flags and only
     * the BGM volume.
     */
    suspend fun loadTrackConfig(): ExportSegmentFlags? {
        val config = withContext(Dispatchers.IO) { loadTrackConfigLambda(shotDataSource) }
        return config?.run {
            ExportSegmentFlags(
                bgmTrack.muted,
                ttsTrack.muted,
                recordTrack.muted,
                speechTrack.muted,
                bgmTrack.volume
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun loadTimeline(audioClips: List<RawAudioClip>): Triple<PrimarySegments, SecondarySegments, RecordTracks> {
        // Without a tracks file all three lists are empty. Without sentences every speaker falls
        // back to DefaultSpeaker.
        val raw = withContext(Dispatchers.IO) { loadTracksLambda(shotDataSource) }
            ?: return Triple(PrimarySegments(emptyList()), SecondarySegments(emptyList()), RecordTracks(emptyList()))
        val rawSentences = withContext(Dispatchers.IO) { loadSentencesLambda(shotDataSource) }.orEmpty()

        val transcribingSentences = withContext(Dispatchers.IO) {
            // A missing or unreadable transcribing file yields null, which becomes an empty list,
            // so no record item is treated as ASR.
            File(shotDataSource.transcribingFilePath).takeIf { it.exists() }
                ?.let { runCatching { it.readBytes() }.getOrNull() }
                ?.let {
                    JsonHolder.fromJson<Any>(
                        listType(RawTranscribingSentence::class.java),
                        String(it, Charsets.UTF_8)
                    ) as List<RawTranscribingSentence>?
                }
        }.orEmpty()

        val speechSegments = raw.speechTracks.mapNotNull {
            createSegment(it, audioClips, speakerResolver(rawSentences))
        }

        val ttsSegments = raw.ttsTracks.mapNotNull {
            createSegment(it, audioClips, speakerResolver(rawSentences))
        }

        val recordSegments = raw.recordTracks.mapNotNull { sentence ->
            createSegment(
                sentence,
                audioClips,
                { DefaultSpeaker }
            )?.let { item ->
                val transcribing = transcribingSentences.firstOrNull { it.sentenceId == item.clip.sentence.id }
                // A matching transcribing record marks the sentence as no longer transcribing,
                // sets AsrSpeaker(null) and looks up the language by tag. The !! throws if no
                // AsrLanguage has that tag.
                if (transcribing != null) {
                    item.copy(
                        clip = item.clip.copy(
                            sentence = item.clip.sentence.copy(transcribing = false)
                        ),
                        speaker = AsrSpeaker(null),
                        language = AsrLanguage.values().firstOrNull { it.langTag == transcribing.languageTag }!!
                    )
                } else {
                    item
                }
            }
        }

        return Triple(PrimarySegments(speechSegments), SecondarySegments(ttsSegments), RecordTracks(recordSegments))
    }

    /** A sentence's speaker from the project's speakers; one that is not there has none. */
    fun speakerResolver(speakers: List<RawSpeaker>): (String) -> Any? =
        { id -> speakers.firstOrNull { it.id == id }?.toSpeaker() ?: DefaultSpeaker }

    suspend fun loadRawAudioClips(): List<RawAudioClip>? =
        withContext(Dispatchers.IO) { loadAudioClipsLambda(shotDataSource) }

    suspend fun loadRawSpeakers(): List<RawSpeaker>? =
        withContext(Dispatchers.IO) { loadSentencesLambda(shotDataSource) }

    /** Only the BGM track has a volume of its own; the others are saved at 1.0. */
    suspend fun saveTrackConfig(flags: ExportSegmentFlags) = withContext(Dispatchers.IO) {
        shotDataSource.write(
            shotDataSource.trackConfigFile, RawTrackConfig::class.java,
            RawTrackConfig(
                RawTrackConfig.TrackConfig(flags.speechMuted, 1.0),
                RawTrackConfig.TrackConfig(flags.ttsMuted, 1.0),
                RawTrackConfig.TrackConfig(flags.recordMuted, 1.0),
                RawTrackConfig.TrackConfig(flags.bgmMuted, flags.bgmVolume),
            )
        )
    }

    suspend fun saveTrackItems(speech: List<TrackItem>, tts: List<TrackItem>, record: List<TrackItem>) =
        withContext(Dispatchers.IO) {
            // Maps each item back to a raw sentence, the reverse of createSegment, and keeps the
            // speech, TTS and record lists in that order.
            shotDataSource.write(
                shotDataSource.tracksFile, RawTracks::class.java,
                RawTracks(
                    speech.map(AudioClipMapper::toRawSentence),
                    tts.map(AudioClipMapper::toRawSentence),
                    record.map(AudioClipMapper::toRawSentence),
                )
            )
        }

    /**
     * Saves the clips that the saved tracks use, and deletes the audio files of the others (clips
     * that were deleted or replaced).
     */
    suspend fun deleteStaleAudioClips(audioClips: List<RawAudioClip>) = withContext(Dispatchers.IO) {
        // Collects the clip ids used by any of the three saved tracks. Without a tracks file none
        // are used, so every clip's audio file is deleted and an empty list is saved.
        val used = loadTracksLambda(shotDataSource)
            ?.let { it.speechTracks + it.ttsTracks + it.recordTracks }.orEmpty()
            .mapTo(HashSet()) { it.audioClipId }
        val (kept, stale) = audioClips.partition { it.id in used }
        stale.forEach { shotDataSource.audioFileOf(it.id).delete() }
        // Writes back only the clips that are still used.
        shotDataSource.write(shotDataSource.audioClipsFile, listType(RawAudioClip::class.java), kept)
    }
}
