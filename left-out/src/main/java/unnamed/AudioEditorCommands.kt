/*
 * Builds undo/redo change lists for batch edits of a clip property. buildChange pairs a
 * before-list from ClipChangeList with an after-list that sets every selected clip to one value,
 * and hands both to the caller's command factory.
 */
package unnamed

internal fun ClipChangeList(
    sourceTracks: List<TrackItem>,
    changed: ClipChange,
    newValue: AudioClip.() -> Double
): List<ClipChange> {
    return buildList(sourceTracks.size) {
        sourceTracks.forEach { track ->
            if (track.clip.clipId == changed.clipId) {
                add(changed)
            } else {
                add(
                    ClipChange(
                        track.clip.clipId,
                        track.clip.newValue()
                    )
                )
            }
        }
    }
}

internal fun buildChange(
    selectedTracks: List<TrackItem>,
    newValue: Double,
    currentTrack: ClipChange,
    property: AudioClip.() -> Double,
    createCommand: (List<ClipChange>, List<ClipChange>) -> BatchUpdateCommand
): BatchUpdateCommand {
    val oldStateList = ClipChangeList(selectedTracks, currentTrack, property)
    // Example: value 0.8 and tracks A(0.5), B(0.3) where changed is A:0.6 give old [A:0.6, B:0.3]
    // and new [A:0.8, B:0.8].
    val newStateList = buildList(selectedTracks.size) {
        selectedTracks.forEach { track ->
            add(
                ClipChange(
                    track.clip.clipId,
                    newValue
                )
            )
        }
    }
    return createCommand(oldStateList, newStateList)
}
