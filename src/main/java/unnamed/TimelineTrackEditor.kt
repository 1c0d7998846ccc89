/*
 * Keeps an editable timeline of three clip tracks (speech, TTS and record) in state flows and
 * keeps a MixerAudioProcessor in step with them. The primary mixer plays the clips of unmuted
 * tracks, and the secondary mixer holds a single background-music track. initialize must run
 * before anything else because it sets the lateinit repo, rawAudioClips and speakerIndexManager
 * and creates the mixer. Each edit changes the matching flow first and then the mixer, and sets a
 * dirty flag. syncChangesToRepository later writes the pending mix flags and track items and
 * clears those flags.
 */
package unnamed

import android.content.Context
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.exoplayer.audio.AudioCapabilities
import androidx.media3.exoplayer.audio.DefaultAudioSink
import com.rennovel.foundation.log.Log
import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSpeaker
import kotlin.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * None of the edit methods touch the repository directly; they only set mixChanged or
 * tracksChanged, so changes are lost unless syncChangesToRepository is called.
 */
class TimelineTrackEditor : AudioEditorApi {

    val logTag = Log.Tag.App

    private val speechTrackItems = MutableStateFlow<List<TrackItem>>(emptyList())
    override val speechTrackItemsFlow: StateFlow<List<TrackItem>> = speechTrackItems

    private val ttsTrackItems = MutableStateFlow<List<TrackItem>>(emptyList())
    override val ttsTrackItemsFlow: StateFlow<List<TrackItem>> = ttsTrackItems

    private val recordTrackItems = MutableStateFlow<List<TrackItem>>(emptyList())
    override val recordTrackItemsFlow: StateFlow<List<TrackItem>> = recordTrackItems

    /**
     * Holds the mute flags for all four track types plus the BGM volume; any change sets
     * mixChanged so that the next sync persists it.
     */
    private val mixConfig = MutableStateFlow(ExportSegmentFlags.DEFAULT)
    val mixConfigFlow: StateFlow<ExportSegmentFlags> = mixConfig

    /**
     * Equals the latest clip end across the three tracks and is recomputed by updateTotalDuration
     * after each edit that changes a track.
     */
    private val totalDuration = MutableStateFlow(Duration.ZERO)
    val totalDurationFlow: StateFlow<Duration> = totalDuration

    /**
     * Reading this before initialize has run throws UninitializedPropertyAccessException; add and
     * update calls append to it, and sync rewrites its entries.
     */
    private lateinit var rawAudioClips: MutableList<RawAudioClip>
    private var rawSpeakers: List<RawSpeaker> = emptyList()
    private lateinit var speakerIndexManager: SpeakerIndexManager

    private var mixChanged = false
    private var tracksChanged = false

    var bgmSource: BgmSource? = null

    var audioMixer: MixerAudioProcessor? = null
    private lateinit var repo: ShotTimelineLoader

    /**
     * Steps run in a fixed order: config, then raw data, then speaker ids, then track flows, then
     * mixer. findSpeakerIndex needs speakerIndexManager filled before the flows are built.
     */
    suspend fun initialize(repo: ShotTimelineLoader, context: Context, bgmFilePath: String?) {
        this.repo = repo

        if (bgmFilePath != null) {
            bgmSource = BgmSource(bgmFilePath)
        }

        // Restore mute state from persisted config
        val savedFlags = repo.loadTrackConfig()
        // When saved flags exist they are published to mixConfig; otherwise mixConfig keeps the
        // DEFAULT it was created with, so both paths leave flags equal to mixConfig.value.
        val flags = if (savedFlags != null) {
            mixConfig.value = savedFlags
            savedFlags
        } else {
            ExportSegmentFlags.DEFAULT
        }

        // Load raw data from editor session
        rawAudioClips = repo.loadRawAudioClips()?.toMutableList() ?: mutableListOf()
        rawSpeakers = repo.loadRawSpeakers() ?: emptyList()

        // Pre-initialize the SpeakerIndexManager with the exact pre-existing ids
        speakerIndexManager = SpeakerIndexManager(rawSpeakers.map { it.id })

        // Build domain objects
        val timeline = repo.loadTimeline(rawAudioClips)
        val (speechTrack, ttsTrack, recordTrack) = timeline

        // Group NamedSpeakers cleanly at startup
        val rawTtsVoiceIds = rawAudioClips.mapNotNull { it.ttsVoiceId }
        // Named speakers are ordered by where their id first appears among TTS voice ids, and
        // unknown ones go last, tie-broken by id. Example: voice ids [b, a] and items spoken by c,
        // a, b, a give b (0), a (1), a (1), c (MAX), and distinct yields [b, a, c].
        val namedSpeakerIds = (speechTrack.items + ttsTrack.items + recordTrack.items)
            .filter { it.speaker is NamedSpeaker }
            .sortedWith(
                compareBy<TrackItem> { item ->
                    rawTtsVoiceIds
                        .indexOf(item.speaker.id)
                        .takeIf { it >= 0 }
                        ?: Int.MAX_VALUE // no TTS clip found → sort to end
                }
                    .thenBy { item -> item.speaker.id } // tie-break: group same-speaker together
            )
            .map { it.speaker.id }
            .distinct()
        // These ids are appended, so a named speaker's position in this list fixes its index for
        // the whole session.
        speakerIndexManager.namedSpeakerIds.addAll(namedSpeakerIds)

        // Map top-level TrackItems to append the new speaker index
        speechTrackItems.value = speechTrack.items.map { it.copy(speakerIndex = findSpeakerIndex(it.speaker)) }
        ttsTrackItems.value = ttsTrack.items.map { it.copy(speakerIndex = findSpeakerIndex(it.speaker)) }
        recordTrackItems.value = recordTrack.items

        // Init engine
        val sinkBuilder = DefaultAudioSink.Builder()
        sinkBuilder.setAudioCapabilities(AudioCapabilities.getCapabilities(context))
        sinkBuilder.setAudioProcessorChain(DefaultAudioSink.DefaultAudioProcessorChain(*arrayOf<AudioProcessor>()))
        val mixer = MixerAudioProcessor(sinkBuilder.build())

        // Reset all track volumes to full; muting is handled by which tracks get routed
        mixer.primaryMixer.getTracks().forEach { it.volume = 1.0 }
        mixer.secondaryMixer.getTracks().forEach { it.volume = 1.0 }

        val bgm = bgmSource
        if (bgm != null) {
            // A muted BGM track is still added, but at volume 0.0, so later unmute and volume
            // changes swap this track instead of inserting one.
            val bgmVol = if (flags.bgmMuted) 0.0 else flags.bgmVolume
            val bgmTrack = bgm.toTrack(bgmVol)
            // The mixer's track list is locked on the mixer object itself; the other writers in
            // this class lock on the same object before editing tracks.
            synchronized(mixer.secondaryMixer) {
                mixer.secondaryMixer.tracks.add(bgmTrack)
            }
        }

        // Only the items of unmuted tracks are routed to the primary mixer
        val enabledItems = collectEnabledItems(
            flags = flags,
            speech = speechTrack.items,
            tts = ttsTrack.items,
            record = recordTrack.items
        )
        // setTracks replaces the whole primary list, so only clips from unmuted tracks start out
        // playable.
        mixer.primaryMixer.setTracks(ArrayList(enabledItems.map { it.toAudioInfo() }))
        audioMixer = mixer

        updateTotalDuration()
    }

    /**
     * A track with no items counts as Duration.ZERO. Example: speech ending at 10s, TTS at 12s and
     * an empty record track give 12s.
     */
    private fun updateTotalDuration() {
        val speechEnd = speechTrackItems.value.maxOfOrNull { it.clip.playRange.endExclusive }
            ?: Duration.ZERO
        val ttsEnd = ttsTrackItems.value.maxOfOrNull { it.clip.playRange.endExclusive }
            ?: Duration.ZERO
        val recordEnd = recordTrackItems.value.maxOfOrNull { it.clip.playRange.endExclusive }
            ?: Duration.ZERO
        totalDuration.value = maxOf(speechEnd, ttsEnd, recordEnd)
    }

    /**
     * Each flag is cleared before its suspending save runs, so a save that throws leaves the flag
     * false and is not retried until another edit sets it again.
     */
    suspend fun syncChangesToRepository() {
        if (mixChanged) {
            mixChanged = false
            repo.saveTrackConfig(mixConfig.value)
        }

        if (tracksChanged) {
            tracksChanged = false
            repo.saveTrackItems(
                speechTrackItems.value,
                ttsTrackItems.value,
                recordTrackItems.value
            )
            // All items from every track are merged in order of play start and converted to raw
            // clips. Every rawAudioClips entry is then replaced by what the AudioClipResolver
            // built from these returns.
            val updatedClips = (speechTrackItems.value + ttsTrackItems.value + recordTrackItems.value)
                .sortedBy { it.clip.playRange.start }
                .map { it.toRawAudioClip() }
            rawAudioClips.replaceAll(AudioClipResolver(updatedClips, this))

            // distinctBy keeps the first entry for each id, so duplicated raw clips reach
            // deleteStaleAudioClips only once.
            val clipsToProcess = rawAudioClips.distinctBy { it.id }
            repo.deleteStaleAudioClips(clipsToProcess)
        }
    }

    /**
     * Named speakers are registered before indices are computed, so a speaker first seen in this
     * batch gets a valid index instead of -1.
     */
    override fun addTrackItems(
        trackType: TrackType,
        items: List<TrackItem>,
    ) {
        items.mapNotNull { it.speaker as? NamedSpeaker }
            .forEach { speakerIndexManager.namedSpeakerIds.add(it.id) }

        val itemsToAdd = items
            .map { it.copy(speakerIndex = findSpeakerIndex(it.speaker)) }
        // The track type is resolved before the emptiness check, so an unsupported type such as
        // Bgm throws NotImplementedError even for an empty list.
        val targetFlow = when (trackType) {
            TrackType.Record -> recordTrackItems
            TrackType.Speech -> speechTrackItems
            TrackType.Tts -> ttsTrackItems
            else -> TODO("not supported yet: $trackType")
        }

        // An empty list changes nothing and leaves tracksChanged untouched.
        if (itemsToAdd.isNotEmpty()) {
            rawAudioClips.addAll(itemsToAdd.map { it.toRawAudioClip() })

            val newList = targetFlow.value + itemsToAdd
            targetFlow.value = newList
            // Each new clip goes straight into the primary mixer without a check of the track's
            // mute flag; the next setTrackActive call on a non-BGM track rebuilds that list from
            // the flags.
            for (item in itemsToAdd) {
                val mixer = audioMixer
                if (mixer != null) {
                    val audioInfo = item.clip.toAudioInfo()
                    synchronized(mixer.primaryMixer) {
                        mixer.primaryMixer.tracks.add(audioInfo)
                    }
                }
            }

            tracksChanged = true
            updateTotalDuration()
        }
    }

    /**
     * Replaces the first item that matches the predicate. With isNewClip the old clip is swapped
     * out of the mixer and a raw clip is appended; otherwise the mixer entry is updated in place.
     * An unsupported track type returns without doing anything.
     */
    override fun updateTrackItem(
        trackType: TrackType,
        newItem: TrackItem,
        isNewClip: Boolean,
        predicate: (item: TrackItem) -> Boolean
    ) {
        if (isNewClip) {
            ((newItem.speaker as? NamedSpeaker)?.id)
                ?.let { speakerIndexManager.namedSpeakerIds.add(it) }
        }
        val newItemWithIndex = newItem.copy(speakerIndex = findSpeakerIndex(newItem.speaker))
        val targetFlow = when (trackType) {
            TrackType.Record -> recordTrackItems
            TrackType.Speech -> speechTrackItems
            TrackType.Tts -> ttsTrackItems
            else -> return
        }

        val currentList = targetFlow.value.toMutableList()
        val index = currentList.indexOfFirst(predicate)

        if (index != -1) {
            // The old id must be read before the slot is overwritten, because it is needed to
            // remove the old clip from the mixer.
            val oldClipId = currentList[index].clip.clipId

            currentList[index] = newItemWithIndex
            targetFlow.value = currentList

            val newClip = newItemWithIndex.clip

            val mixer = audioMixer
            if (isNewClip) {
                // The mixer entry to drop is described by an AudioInfo that has only its clipId
                // set.
                mixer?.removeAudioInfo(AudioInfo().apply { this.clipId = oldClipId })
                if (mixer != null) {
                    val audioInfo = newClip.toAudioInfo()
                    synchronized(mixer.primaryMixer) {
                        mixer.primaryMixer.tracks.add(audioInfo)
                    }
                }
                rawAudioClips.add(newItemWithIndex.toRawAudioClip())
            } else {
                mixer?.updateAudioInfo(newClip.toAudioInfo())
            }

            tracksChanged = true
            updateTotalDuration()
        } else {
            Log.info(logTag, "updateTrackItem failed: $newItemWithIndex")
        }
    }

    /**
     * Returns true only when at least one item on this track matched. rawAudioClips is left as is,
     * and removal from the mixer is sent for every given id, including ids not found on this
     * track.
     */
    override fun deleteTrackItems(trackType: TrackType, audioClipIds: List<String>): Boolean {
        val isDeletedClip: (AudioClip) -> Boolean = { it.clipId in audioClipIds }

        val onDeleteComplete: () -> Unit = {
            audioClipIds.forEach { deletedClipId ->
                audioMixer?.removeAudioInfo(AudioInfo().apply { this.clipId = deletedClipId })
            }
        }

        val targetFlow = when (trackType) {
            TrackType.Record -> recordTrackItems
            TrackType.Speech -> speechTrackItems
            TrackType.Tts -> ttsTrackItems
            else -> TODO("Not yet implemented")
        }

        val currentList = targetFlow.value.toMutableList()

        // removeAll reports whether anything was removed, so the flow is republished and the flags
        // are set only on a real change.
        if (currentList.removeAll { isDeletedClip(it.clip) }) {
            targetFlow.value = currentList

            onDeleteComplete()
            tracksChanged = true
            updateTotalDuration()

            return true
        } else {
            Log.info(logTag, "deleteTrackItem failed")
        }
        return false
    }

    override fun enableTrack(trackType: TrackType) {
        setTrackActive(trackType, true)
    }

    override fun disableTrack(trackType: TrackType) {
        setTrackActive(trackType, false)
    }

    /**
     * The flag is updated and mixChanged set before the mixer is touched, so a missing mixer still
     * leaves the new mute state ready to persist.
     */
    private fun setTrackActive(trackType: TrackType, active: Boolean) {
        val isMuted = !active

        // 1. Update internal mixConfig flags based on the provided TrackType enum
        when (trackType) {
            TrackType.Speech -> mixConfig.value = mixConfig.value.copy(speechMuted = isMuted)
            TrackType.Tts -> mixConfig.value = mixConfig.value.copy(ttsMuted = isMuted)
            TrackType.Record -> mixConfig.value = mixConfig.value.copy(recordMuted = isMuted)
            TrackType.Bgm -> mixConfig.value = mixConfig.value.copy(bgmMuted = isMuted)
        }
        mixChanged = true

        // BGM is muted by volume, not by removal. The cache entry under the new track's key is
        // dropped, and any track with the same clipId is replaced inside one lock.
        if (trackType == TrackType.Bgm) {
            val bgm = bgmSource
            if (bgm != null) {
                val targetVolume = if (isMuted) 0.0 else mixConfig.value.bgmVolume
                audioMixer?.secondaryMixer?.let { mixer ->
                    val newTrackConfig = bgm.toTrack(targetVolume)
                    synchronized(mixer) {
                        MixAudioCache.pcmSources.remove(MixAudioCache.keyOf(newTrackConfig))
                        mixer.tracks.removeIf { it.clipId == newTrackConfig.clipId }
                        mixer.tracks.add(newTrackConfig)
                    }
                }
            }
        } else {
            // For the clip tracks the primary list is rebuilt from the current flags and all three
            // flows, so re-enabling a track brings back all of its present clips.
            val flags = mixConfig.value
            val mixer = audioMixer ?: return
            val enabledItems = collectEnabledItems(
                flags = flags,
                speech = speechTrackItemsFlow.value,
                tts = ttsTrackItemsFlow.value,
                record = recordTrackItemsFlow.value
            )
            mixer.primaryMixer.setTracks(ArrayList(enabledItems.map { it.toAudioInfo() }))
        }
    }

    /**
     * mixChanged is set before the branch, so the unsupported-type path throws after already
     * marking the config dirty.
     */
    override fun setTrackVolume(trackType: TrackType, volume: Double) {
        mixChanged = true
        when (trackType) {
            TrackType.Bgm -> {
                mixConfig.value = mixConfig.value.copy(bgmVolume = volume)

                val bgm = bgmSource
                if (bgm != null) {
                    val mixer = audioMixer
                    if (mixer != null) {
                        // The stored volume is kept even while BGM is muted. Example: muted with
                        // volume 0.7 stores 0.7 and plays 0.0, and a later unmute in
                        // setTrackActive restores 0.7.
                        val newTrackConfig = bgm.toTrack(if (mixConfig.value.bgmMuted) 0.0 else volume)
                        synchronized(mixer.secondaryMixer) {
                            MixAudioCache.pcmSources.remove(MixAudioCache.keyOf(newTrackConfig))
                            mixer.secondaryMixer.tracks.removeIf { it.clipId == newTrackConfig.clipId }
                            mixer.secondaryMixer.tracks.add(newTrackConfig)
                        }
                    }
                }
            }

            else -> TODO("not supported yet")
        }
    }

    /**
     * Applies onCopyNewClip to each matching clip on all three tracks; rawAudioClips is not
     * changed here, and the next sync rebuilds it from the flows.
     */
    override fun copyAudioClips(
        audioClipIds: List<String>,
        onCopyNewClip: (clip: AudioClip) -> AudioClip
    ) {
        // Update TrackItems using the shared helper
        updateMatchingItems(speechTrackItems.value, audioClipIds, {
            val newClip = onCopyNewClip(it)
            newClip
        }) { speechTrackItems.value = it }

        updateMatchingItems(ttsTrackItems.value, audioClipIds, {
            val newClip = onCopyNewClip(it)
            newClip
        }) { ttsTrackItems.value = it }

        updateMatchingItems(recordTrackItems.value, audioClipIds, {
            val newClip = onCopyNewClip(it)
            newClip
        }) { recordTrackItems.value = it }
    }

    /**
     * Helper function to update matching TrackItems in memory and mark them as changed.
     */
    private fun updateMatchingItems(
        currentList: List<TrackItem>,
        audioClipIds: List<String>,
        transform: (old: AudioClip) -> AudioClip,
        updateFlow: (List<TrackItem>) -> Unit
    ) {
        // This flag is set inside the map lambda, so the flow is republished and tracksChanged set
        // only when some clip id matched.
        var hasChanged = false

        val updatedTrackItems = currentList.map { trackItem ->
            if (trackItem.clip.clipId in audioClipIds) {
                // Apply the transformation provided by the caller
                val newClipToAdd = transform(trackItem.clip)
                // The mixer entry is updated rather than added, so the transformed clip takes the
                // place of the mixer's existing entry.
                audioMixer?.updateAudioInfo(
                    newClipToAdd.toAudioInfo()
                )
                hasChanged = true
                // Update the memory list
                trackItem.copy(
                    clip = newClipToAdd
                )
            } else {
                trackItem
            }
        }

        if (hasChanged) {
            updateFlow(updatedTrackItems)
            tracksChanged = true
        }
    }

    // Named speaker indices follow after all local speaker indices
    private fun findSpeakerIndex(speaker: Speaker): Int {
        return when (speaker) {
            is LocalSpeaker -> speakerIndexManager.localSpeakerIds.indexOfFirst { it == speaker.id }
            is NamedSpeaker -> speakerIndexManager.namedSpeakerIds.indexOfFirst { it == speaker.id }
                .let { if (it != -1) speakerIndexManager.localSpeakerIds.size + it else -1 }

            else -> -1
        }
    }

    /**
     * Looks only at the raw speakers loaded in initialize and returns null when no id matches.
     */
    override fun findSpeakerByAsrId(asrSpeakerId: String): LocalSpeaker? {
        return rawSpeakers.find { it.id == asrSpeakerId }?.toSpeaker()
    }

    private companion object {
        // Collects the clips of all tracks that are not muted
        fun collectEnabledItems(
            flags: ExportSegmentFlags,
            speech: List<TrackItem>,
            tts: List<TrackItem>,
            record: List<TrackItem>
        ): ArrayList<AudioClip> {
            val result = ArrayList<AudioClip>()
            if (!flags.speechMuted) {
                result.addAll(speech.map { it.clip })
            }
            if (!flags.ttsMuted) {
                result.addAll(tts.map { it.clip })
            }
            if (!flags.recordMuted) {
                result.addAll(record.map { it.clip })
            }
            return result
        }
    }
}
