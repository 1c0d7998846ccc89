package unnamed

import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import unnamed.ModifyBlockState
import unnamed.PlayerState

/**
 * EventCollector kind 1: a row's flag turns its track on or off in the project; the video and BGM rows' placeholders
 * open the file picker, whose result ([pagerState] holds its callback) goes to [handler] (uri, whether it is a video).
 */
class TrackEventCollector(
    val downloadViewModel: Any?,
    val chapterViewModel: Any?,
    val context: Any?,
    val handler: Any?,
    val pagerState: Any?,
) : FlowCollector<TrackEvent> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: TrackEvent) {
        val event = value as TrackEvent
        if (event is TrackFlagEvent) {
            // Keys that resolve to null are ignored.
            TrackTypeMapper.resolve(event.track)?.let { trackType ->
                val viewModel = chapterViewModel as AudioEditorViewModel
                if (event.enabled) {
                    viewModel.enableTrack(trackType)
                } else {
                    viewModel.disableTrack(trackType)
                }
            }
        } else if (event is VideoPickEvent) {
            (pagerState as MutableState<Any?>).value =
                ResultCallbackLambda(handler as Function2<Any?, Any?, Any?>, 9)
            (downloadViewModel as ActivityResultLauncher<Array<String>>).launch(arrayOf("video/*"))
        } else if (event is AudioPickEvent) {
            (pagerState as MutableState<Any?>).value =
                ResultCallbackLambda(handler as Function2<Any?, Any?, Any?>, 2)
            (downloadViewModel as ActivityResultLauncher<Array<String>>).launch(arrayOf("audio/*"))
        }
    }
}

/** The project's tracks by their timeline rows; the BGM and video rows are none. */
object TrackTypeMapper {
    fun resolve(track: TrackType2): TrackType? = TrackType.entries.getOrNull(track.ordinal - TrackType2.Speech.ordinal)
}

/** A picked file's uri goes to the callback with whether it is a video: kind 2 the audio pick, any other the video pick. */
class ResultCallbackLambda(private val callback: Function2<Any?, Any?, Any?>, private val kind: Int) : (Uri?) -> Unit {
    // A null Uri is dropped, so the callback is not called at all.
    override fun invoke(p1: Uri?) = (p1 as Uri?).let { if (it != null) callback(it, kind != 2) }.let { }
}

/**
 * EventCollector kind 2: a speed chosen for the selected block goes into the project ([downloadViewModel], the edit
 * session), then the player stops ([context]).
 */
class TimelineEventCollector(
    val downloadViewModel: Any?,
    val chapterViewModel: Any?,
    val context: Any?,
    val handler: Any?,
    val pagerState: Any?,
) : FlowCollector<TimelineEvent> {
    override suspend fun emit(value: TimelineEvent) {
        val event = value as TimelineEvent
        if (event is SpeedChanged) {
            val session = downloadViewModel as ModifyBlockState
            // pendingValue is set before applyEdit is called.
            session.pendingValue = event.preset.value
            session.applyEdit(event.preset, EditKind.Unknown, chapterViewModel as String)
            (context as PlayerState).dismiss()
        }
    }
}
