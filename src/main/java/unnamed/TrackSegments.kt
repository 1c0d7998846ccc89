package unnamed

/** The items of the speech, TTS and record tracks as ShotTimelineLoader loads them. */
@JvmInline
value class PrimarySegments(val items: List<TrackItem>)

@JvmInline
value class SecondarySegments(val items: List<TrackItem>)

@JvmInline
value class RecordTracks(val items: List<TrackItem>)
