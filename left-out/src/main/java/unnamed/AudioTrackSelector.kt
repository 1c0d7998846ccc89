/*
 * Player listener that, on every output event, scans the player's current track groups for audio
 * ones and pins a selection override onto the first of them. The track selector's parameters are
 * rebuilt from its current ones plus the override. They are only written back, and a change event
 * sent to the player's listeners, when the result differs from what the selector already holds.
 */
package unnamed

class AudioTrackSelector(player: PlayerControl) : PlayerEventListener {
    @JvmField
    val player: PlayerInterface = player

    override fun onOutput(eventTime: PlaybackEventTime, output: Any) {
        val pc = player as PlayerControl
        val currentTracks = pc.getCurrentTracks()
        val audioTracks = mutableListOf<MediaTrackGroup>()
        val groups = currentTracks.groups.listIterator(0)
        while (groups.hasNext()) {
            // Each group must be a TrackGroupInfo, or this cast throws ClassCastException.
            val g = (groups.next() as TrackGroupInfo).mediaTrackGroup
            // Type 1 marks an audio track group.
            if (g.type == 1) {
                audioTracks.add(g)
            }
        }

        // Force the first audio track group to be selected.
        if (audioTracks.size > 0) {
            pc.verifyApplicationThread()
            val trackSelector = pc.trackSelector
            val parameters = (trackSelector as ParameterizedTrackSelector).getParameters()
            val builder = SelectionParametersBuilder(parameters)
            // The override picks index 0 within that group.
            builder.addOverride(SelectionOverride(audioTracks[0], FixedList.of(0)))
            val newParameters = SelectionParameters(builder)
            pc.verifyApplicationThread()
            val selector = trackSelector as ParameterizedTrackSelector
            // Skipping equal parameters means repeated output events do not re-set the selector or
            // re-send the event.
            if (newParameters != selector.getParameters()) {
                selector.setParameters(newParameters)
                // After the first set, the selector's stored parameters are copied and merged with
                // the new ones, and that merged result is set a second time.
                val merged = SelectionParametersBuilder(selector.getParameters())
                merged.applyFrom(newParameters)
                selector.setParameters(SelectionParameters(merged))
                val event = ParametersChangedEvent(newParameters, 3)
                pc.listeners.sendEvent(19, event)
            }
        }
    }
}
