package unnamed

import kotlinx.coroutines.flow.StateFlow

/** The editor's tracks and the edits on them. */
interface AudioEditorApi {
    val speechTrackItemsFlow: StateFlow<List<TrackItem>>
    val ttsTrackItemsFlow: StateFlow<List<TrackItem>>
    val recordTrackItemsFlow: StateFlow<List<TrackItem>>

    fun addTrackItems(trackType: TrackType, items: List<TrackItem>)

    /** Replaces the first item that predicate matches; a new clip also replaces the old one in the mixer. */
    fun updateTrackItem(trackType: TrackType, newItem: TrackItem, isNewClip: Boolean, predicate: (item: TrackItem) -> Boolean)

    /** False when no item had one of the ids. */
    fun deleteTrackItems(trackType: TrackType, audioClipIds: List<String>): Boolean

    fun enableTrack(trackType: TrackType)

    fun disableTrack(trackType: TrackType)

    fun setTrackVolume(trackType: TrackType, volume: Double)

    fun copyAudioClips(audioClipIds: List<String>, onCopyNewClip: (clip: AudioClip) -> AudioClip)

    fun findSpeakerByAsrId(asrSpeakerId: String): LocalSpeaker?
}
