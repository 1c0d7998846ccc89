/*
 * Handles each value emitted to a collector in one of two modes chosen by type, and casts the
 * untyped constructor slots to different types in each mode. With type 0 a Boolean drives the
 * field: true while it has focus attaches it through ClipPredicates.attach with the controller's
 * current value, and any other case detaches it. Any other type reads values as TimelineEvent and
 * turns each handled event kind into an edit on the session, a dismissal, or a launched job that
 * removes a recorded track.
 */
package unnamed

class EventCollector(
    val downloadViewModel: Any?,
    val chapterViewModel: Any?,
    val context: Any?,
    val handler: Any?,
    val pagerState: Any?,
    val type: Int
) : ValueCollector {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (type) {
            0 -> {
                // The Boolean cast runs first, so a non-Boolean value throws here; focus is
                // checked only when the value is true.
                if (value as Boolean && (downloadViewModel as InputFieldState).hasFocus()) {
                    ClipPredicates.attach(
                        chapterViewModel as InputService,
                        downloadViewModel as InputFieldState,
                        (context as FieldController).currentValue(),
                        handler as ImeConfig,
                        pagerState as OffsetTracker
                    )
                } else {
                    ClipPredicates.detach(downloadViewModel as InputFieldState)
                }
            }
            else -> {
                // Events that match none of the branches below are ignored.
                val event = value as TimelineEvent
                // Kind 1 and kind 2's SpeedChanged are in the build (TrackEventCollector, TimelineEventCollector).
                if (event is SpeakerChanged) {
                    // speedChange picks EditKind.Speed over EditKind.Unknown; both apply the
                    // preset with the string from chapterViewModel and then dismiss.
                    if (event.speedChange) {
                        (downloadViewModel as EditSession).applyEdit(event.preset, EditKind.Speed, chapterViewModel as String)
                    } else {
                        (downloadViewModel as EditSession).applyEdit(event.preset, EditKind.Unknown, chapterViewModel as String)
                    }
                    (context as Dismisser).dismiss()
                } else if (event is Wrapped) {
                    // Searches the observed list for the item whose track id equals the event's;
                    // if none matches, no job is launched.
                    val trackItem = ((handler as ObservableValue).value as List<*>)
                        .find { event.track.id == (it as RecordTrackItem).track.id } as RecordTrackItem?
                    if (trackItem != null) {
                        val viewModel = pagerState as AudioEditorViewModel
                        val recorder = viewModel.recorder
                        SharedUtils.launchJob(recorder, null, null, RemoveRecordLambda(recorder, trackItem, null), 3)
                    }
                } else if (event is SpeakerCleared) {
                    (downloadViewModel as EditSession).applyEdit(null, EditKind.None, chapterViewModel as String)
                } else if (event is TextEdited) {
                    (downloadViewModel as EditSession).applyEdit(event.preset, null, chapterViewModel as String)
                }
            }
        }
    }
}
