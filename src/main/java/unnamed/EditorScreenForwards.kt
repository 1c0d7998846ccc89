package unnamed

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableStateOf
import androidx.media3.exoplayer.ExoPlayer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import com.rennovel.voice.R

// The editor screen's names (MediaUtils.EditorScreen, editorScreen, ExportLambda) for the view model's and the
// player state's members.

/** The project's rows as the screen reads them (speech, TTS, record items) and the preview's player. */
class EditorProject(private val viewModel: AudioEditorViewModel) {
    val mediaTracks: StateFlow<List<TrackItem>> get() = viewModel.speechTrackItemsFlow
    val audioTracks: StateFlow<List<TrackItem>> get() = viewModel.ttsTrackItemsFlow
    val overlayTracks: StateFlow<List<TrackItem>> get() = viewModel.recordTrackItemsFlow

    /** Makes the preview's player, which plays the timeline through the project's mixer; null before the project is open. */
    val player: PlayerFactory?
        get() = viewModel.audioClipManager.audioMixer?.let { mixer ->
            PlayerFactory { context, _ -> ExoPlayer.Builder(context, FixedProviderFactory(context, mixer)).build() }
        }
}

val AudioEditorViewModel.project: EditorProject get() = EditorProject(this)

/**
 * Shows the recognition errors of this session's recordings while [scope] lives; a finished audio export is saved to
 * the media store, and the user is told whether it was (or that the export failed).
 */
fun AudioEditorViewModel.restoreSession(context: Context, projectId: Int, scope: CoroutineScope) {
    scope.launch {
        audioRecordManager.events.collect { Toast.makeText(context, it.message ?: it.toString(), Toast.LENGTH_SHORT).show() }
    }
    scope.launch {
        val events = getEventSink()
        // only exports from now on: an export shown before (the sink replays its last event) is not saved again
        events.drop(events.replayCache.size).collect { event ->
            val saved = when (event) {
                is ExportFinishedEvent -> withContext(Dispatchers.IO) { saveToMediaStore(context, event.output, event.mimeType, projectId) } is ExportFinished
                is ExportFailed -> false
                else -> return@collect
            }
            Toast.makeText(context, if (saved) R.string.export_complete else R.string.export_failed, Toast.LENGTH_SHORT).show()
        }
    }
}

/** The recognition languages' names in the screen's locale, for the language picker. */
fun AudioEditorViewModel.loadMediaLibrary(context: Context) = AsrLanguage.initialize(context)

fun AudioEditorViewModel.canUndo(): StateFlow<Boolean> = undoState

fun AudioEditorViewModel.canRedo(): StateFlow<Boolean> = redoState

fun AudioEditorViewModel.undo() = historyManager.undo()

fun AudioEditorViewModel.redo() = historyManager.redo()

fun AudioEditorViewModel.getAllClipIds(): List<String> = allClipIds

/** Saves the edited tracks into the project folder. */
suspend fun AudioEditorViewModel.saveDraft(context: Context, playerState: PlayerState, projectId: Int) =
    audioClipManager.syncChangesToRepository()

/** The picked media's sound becomes the project's BGM (`bgm.wav` in [folder]), which the player state then holds. */
suspend fun AudioEditorViewModel.importMedia(folder: String, uri: Uri, playerState: PlayerState) = coroutineScope {
    ImportBgmAudioLambda(folder, uri, mutableStateOf(false), this@importMedia, false) { path, _ -> playerState.bgmPath = path }(this)
}

/** Exports the video at the quality picked ([params]) with the project's BGM volume; without a video nothing happens. */
fun AudioEditorViewModel.exportVideo(context: Context, playerState: PlayerState, folder: String, projectId: Int, params: EncodeParams) {
    playerState.videoUri ?: return
    val volume = audioClipManager.mixConfigFlow.value.bgmVolume.toFloat()
    ExportLambda(this, playerState, context, folder, projectId, 2).invoke(params, volume)
}

val PlayerState.mediaUri: Uri? get() = primarySource

val PlayerState.videoUri: Uri? get() = primarySource

/** Playing or not: effects keyed on it rerun when playback starts or stops. */
val PlayerState.playbackState: Boolean get() = isPlaying.value

/** The position, in milliseconds. */
val PlayerState.progress: MutableLongState get() = position

fun MutableLongState.current(): Long = longValue
