package unnamed

import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSentence
import com.rennovel.voice.model.serialization.RawTranscribingSentence
import kotlinx.coroutines.withContext
import java.io.File

class ShotTimelineLoader(@JvmField val shotDataSource: AudioSource) {

    fun createSegment(
        sentence: RawSentence,
        audioClips: List<RawAudioClip>,
        speakerResolver: (String) -> Any?
    ): TrackItem? {
        // A sentence is dropped, as null, when its clip id is absent or no audio file exists for
        // it.
        val clip = audioClips.firstOrNull { it.id == sentence.audioClipId } ?: return null
        val file = shotDataSource.findAudioFile(clip.id) ?: return null
        // A TTS voice id takes precedence. Otherwise the resolver result is cast to Speaker, which
        // throws if it is anything else.
        return AudioClipMapper.toSentence(
            sentence,
            clip,
            clip.ttsVoiceId?.let { NamedSpeaker(it) } ?: speakerResolver(sentence.speakerId) as Speaker,
            file
        )
    }

    suspend fun loadTrackConfig(): ExportSegmentFlags? {
        // A missing config yields null. The volume comes from the BGM track only.
        val config = withContext(AppDispatchers.io) { loadTrackConfigLambda(shotDataSource) }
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
        // With no tracks, three empty results are returned and neither the sentences nor the
        // transcribing file is read.
        val raw = withContext(AppDispatchers.io) { loadTracksLambda(shotDataSource) }
            ?: return Triple(PrimarySegments(emptyList()), SecondarySegments(emptyList()), RecordTracks(emptyList()))
        val rawSentences = withContext(AppDispatchers.io) { loadSentencesLambda(shotDataSource) }.orEmpty()

        // A missing, unreadable or unparsable file all give an empty list.
        val transcribingSentences = withContext(AppDispatchers.io) {
            File(shotDataSource.transcribingFilePath).takeIf { it.exists() }
                ?.let { FileReader.readBytesOrNull(it) }
                ?.let {
                    JsonHolder.fromJson(
                        String(it, Charsets.UTF_8),
                        ComposeHelpers.parameterizedType(List::class.java, RawTranscribingSentence::class.java)
                    ) as List<RawTranscribingSentence>?
                }
        }.orEmpty()

        val speechSegments = raw.speechTracks.mapNotNull {
            createSegment(it, audioClips, LineMatchConsumer(12, rawSentences, it))
        }

        val ttsSegments = raw.ttsTracks.mapNotNull {
            createSegment(it, audioClips, LineMatchConsumer(12, rawSentences, it))
        }

        val recordSegments = raw.recordTracks.mapNotNull { sentence ->
            createSegment(
                sentence,
                audioClips,
                SentenceDefaults.INSTANCE
            )?.let { item ->
                val transcribing = transcribingSentences.firstOrNull { it.sentenceId == item.segment.sentence.id }
                // A record sentence with a transcription is unmuted and its ASR speaker cleared.
                // The !! throws if the language tag matches no AsrLanguage.
                if (transcribing != null) {
                    item.copy(
                        segment = item.segment.copy(
                            sentence = item.segment.sentence.copy(isMuted = false)
                        ),
                        asrSpeaker = AsrSpeaker(null),
                        asrLanguage = AsrLanguage.values().firstOrNull { it.getLangTag() == transcribing.languageTag }!!
                    )
                } else {
                    item
                }
            }
        }

        return Triple(PrimarySegments(speechSegments), SecondarySegments(ttsSegments), RecordTracks(recordSegments))
    }
}
