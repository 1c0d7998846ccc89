package unnamed

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.core.app.ActivityCompat
import androidx.navigation.NavHostController
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

// The editor screen's effects (editorScreen's LaunchedEffects): each binds the timeline, the player, the panels and the
// view model to one another.

/** Blocks are not edited while playing: playback clears the timeline's selection. */
class PlaybackStateEffect(private val timeline: TimelineState, private val player: PlayerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (player.isPlaying.value) timeline.clearSelection()
    }
}

/** Playback stops at the end of the timeline's content (the played WAV is longer). */
class PlaybackPositionEffect(private val timeline: TimelineState, private val player: PlayerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val end = timeline.scrollOffset.intValue
        if (player.isPlaying.value && end > 0 && player.position.longValue >= end) player.pause()
    }
}

/** A seek asked for before the player existed ([pending], a position in ms) is made once it does. */
class ProgressEffect(private val player: PlayerState, private val pending: MutableState<Any?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val position = pending.value as? Int ?: return
        if (player.player.value != null) {
            pending.value = null
            player.seekTo(position.milliseconds)
        }
    }
}

/** Playback pauses when the editor leaves the screen. */
class PlayerEffect(private val player: PlayerState, private val pending: MutableState<Any?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            awaitCancellation()
        } finally {
            player.pause()
        }
    }
}

/** The view model's speech, TTS and record items (kind 0, 1, 2) as the timeline's rows. */
open class ItemsEffect(private val timeline: TimelineState, private val items: State<List<TrackItem>>, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        timeline.updateSegments(items.value, arrayOf(TrackType2.Speech, TrackType2.TTS, TrackType2.Record)[kind])
    }
}

class PrimaryItemsEffect(timeline: TimelineState, items: State<List<TrackItem>>) : ItemsEffect(timeline, items, 0)

class SecondaryItemsEffect(timeline: TimelineState, items: State<List<TrackItem>>) : ItemsEffect(timeline, items, 1)

class ExtraItemsEffect(timeline: TimelineState, items: State<List<TrackItem>>) : ItemsEffect(timeline, items, 2)

/**
 * A row muted on the timeline is disabled in the project's mix, and enabled again when unmuted; the rows show the
 * project's flags (those saved with it, once loaded).
 */
class TimelineBindEffect(private val viewModel: AudioEditorViewModel, private val timeline: TimelineState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var last = timeline.muteState()
        scope.launch {
            viewModel.audioClipManager.mixConfigFlow.collect { flags ->
                last = MuteState(flags.bgmMuted, flags.speechMuted, flags.ttsMuted, flags.recordMuted)
                timeline.mute.value = last
            }
        }
        snapshotFlow { timeline.muteState() }.collect { mute ->
            for ((type, muted, was) in listOf(
                Triple(TrackType.Bgm, mute.bgm, last.bgm),
                Triple(TrackType.Speech, mute.speech, last.speech),
                Triple(TrackType.Tts, mute.tts, last.tts),
                Triple(TrackType.Record, mute.record, last.record),
            )) {
                if (muted != was) if (muted) viewModel.disableTrack(type) else viewModel.enableTrack(type)
            }
            last = mute
        }
    }
}

/** A project of one hour or more goes to the limit page, as a picked file or the TTS page do. */
class NavigationEffect(private val viewModel: AudioEditorViewModel, private val navController: NavHostController?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.audioClipManager.totalDurationFlow.collect {
            if (it.inWholeHours >= 1L) NavigationHelper.navigate(navController!!, "/ContentLimitExceeded")
        }
    }
}

/** The recording panel shows whether the recorder runs. */
class PanelBindEffect(private val viewModel: AudioEditorViewModel, private val panel: PanelState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.audioRecordManager.isRecordingFlow.collect { panel.recording.value = it }
    }
}

/**
 * The player's media on the timeline (the BGM row, again whenever the BGM changes, and the video row), and a playhead
 * that the user scrolls while the player stands is where the player seeks.
 */
class TimelinePlayerEffect(private val timeline: TimelineState, private val player: PlayerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch { snapshotFlow { player.bgmPath }.collect { LoadBackgroundAudioTrack(timeline, player).load() } }
        updateVideoTrack(timeline, player)
        snapshotFlow { timeline.playheadPosition.intValue }.collect {
            if (!player.isPlaying.value && it.toLong() != player.position.longValue) player.seekTo(it.milliseconds)
        }
    }
}

/**
 * An empty BGM or video row asks for a file: the picker opens for audio or video and its result goes, through
 * [status], to [onFilePicked] (uri, isVideo). Other rows' flags turn them on or off in the project (TrackEventCollector).
 */
class FilePickEffect(
    private val timeline: TimelineState,
    private val launcher: ActivityResultLauncher<Array<String>>,
    private val viewModel: AudioEditorViewModel,
    private val context: Context,
    private val onFilePicked: Function2<Any, Any, Unit>,
    private val status: MutableState<Any?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        timeline.trackEventFlow.collect(TrackEventCollector(launcher, viewModel, context, onFilePicked, status))
    }
}

/**
 * A tapped block becomes the one the sheets edit (its volume, pitch, speed and text), its tools are offered and the
 * player goes to its start; a cleared selection brings the editor's tools back.
 */
class SelectionEffect(
    private val timeline: TimelineState,
    private val viewModel: AudioEditorViewModel,
    private val primaryItems: State<List<TrackItem>>,
    private val secondaryItems: State<List<TrackItem>>,
    private val extraItems: State<List<TrackItem>>,
    private val state: ModifyBlockState,
    private val player: PlayerState,
    private val pending: MutableState<Any?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch {
            timeline.scrollEventFlow.collect { if (it is SelectionCleared) state.mode.value = EditorTool.Tools }
        }
        scope.launch {
            // A block dragged to another time keeps its new place in the project.
            timeline.dragEvents.collect { event ->
                val type = TrackTypeMapper.resolve(event.track) ?: return@collect
                val flow = arrayOf(viewModel.speechTrackItemsFlow, viewModel.ttsTrackItemsFlow, viewModel.recordTrackItemsFlow)[type.ordinal]
                val item = flow.value.firstOrNull { it.id == event.block.blockId } ?: return@collect
                val range = event.block.range.first.milliseconds..<event.block.range.last.milliseconds
                viewModel.updateTrackItem(type, item.copy(clip = item.clip.copy(playRange = range)), false) { it.id == item.id }
            }
        }
        timeline.tapEvents.collect { event ->
            val block = event.block
            val bgm = event.track == TrackType2.BGM
            viewModel.currentTrackType = TrackTypeMapper.resolve(event.track)
            state.label = block.text
            state.blockId = block.blockId
            state.editHandler = EditCommandHandler(viewModel)
            // A voice block's volume, pitch and speed are its clip's; the BGM block's volume is its track's.
            state.currentValue = if (bgm) viewModel.audioClipManager.mixConfigFlow.value.bgmVolume else block.volume
            state.levelState.floatValue = state.currentValue!!.toFloat()
            state.offsetState.floatValue = block.pitch
            state.stretch.floatValue = block.speed
            state.savedStretch = block.speed
            state.choices.value = if (bgm) listOf(EditorTool.TrackVolume) else listOf(EditorTool.Volume, EditorTool.Pitch, EditorTool.Speed)
            state.mode.value = EditorTool.Options
            player.pause()
            pending.value = block.range.first
            if (player.player.value != null) player.seekTo(block.range.first.milliseconds)
        }
    }
}

/** Opening the recording panel stops playback and the timeline's selection. */
class PanelNavigationEffect(
    private val panel: PanelState,
    private val timeline: TimelineState,
    private val navController: NavHostController?,
    private val player: PlayerState,
    private val viewModel: AudioEditorViewModel,
    private val extraItems: State<List<TrackItem>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snapshotFlow { panel.visible.value }.collect { visible ->
            if (visible) {
                player.pause()
                timeline.clearSelection()
            }
        }
    }
}

/** While the recording panel shows, the timeline's blocks can't be selected. */
class PanelVisibilityEffect(private val timeline: TimelineState, private val panel: PanelState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        timeline.enabled.value = !panel.visible.value
    }
}

/** Whether the microphone may be used; if not, asks for it (the record permission, bit 4 of permissionsFor). */
class ContextAction(private val context: Context, private val kind: Int) : () -> Boolean {
    override fun invoke(): Boolean = requestPermissions(context, 4, { context.openAppSettings() }) { permissions ->
        ActivityCompat.requestPermissions(context as Activity, permissions.toTypedArray(), kind)
    }
}
