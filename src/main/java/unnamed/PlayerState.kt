package unnamed

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The editor's player: what it plays (primarySource, a video; secondarySource, the timeline as a
 * silent WAV that the mixer fills), where it stands, and the controls' actions. The player itself
 * is made by a PlayerFactory when the screen starts (PlayerLifecycleObserver).
 */
class PlayerState(
    val primarySource: Uri? = null,
    val secondarySource: WavDataSource? = null,
    val looping: Boolean = false,
    autoPlay: Boolean = false,
) : Dismisser {
    val player: MutableState<ExoPlayer?> = mutableStateOf(null)
    val autoPlay = mutableStateOf(autoPlay)
    val isPlaying = mutableStateOf(false)
    val startPosition = mutableStateOf(Duration.ZERO)
    var positionOffset = Duration.ZERO

    /** The editor's BGM file (the BGM row follows it) and a picked video not yet played (editor screen, export). */
    var bgmPath: String? by mutableStateOf(null)
    var pendingMedia: Uri? = null

    /** How much of the project lies past positionOffset (RemainingTimeUpdater). */
    val remainingTime = mutableStateOf(Duration.ZERO)

    /** The position the controls show, in milliseconds. */
    val position = mutableLongStateOf(0L)
    val duration = mutableStateOf(Duration.ZERO)

    fun play() {
        player.value?.play()
    }

    fun pause() {
        player.value?.pause()
    }

    /** An edit was made: playback stops, so that it is heard from where it stands. */
    override fun dismiss() = pause()

    fun togglePlayback() {
        if (isPlaying.value) pause() else play()
    }

    fun seekTo(position: Duration) {
        player.value?.seekTo(position.inWholeMilliseconds)
        this.position.longValue = position.inWholeMilliseconds
    }

    fun release() {
        player.value?.release()
        player.value = null
    }
}

/** Makes the player of a PlayerState. */
fun interface PlayerFactory {
    fun create(context: Context, state: PlayerState): ExoPlayer
}

object PlayerSetup {
    /**
     * Puts the timeline's WAV into the player, from startPosition on (the caller prepares it); the mixer
     * in the player's audio sink fills it with the clips. Without a timeline there is nothing to play.
     */
    @JvmStatic
    fun prepareMedia(player: ExoPlayer, context: Context, primarySource: Uri?, secondarySource: WavDataSource?, startPosition: Duration) {
        val timeline = secondarySource ?: return
        player.setMediaSource(ProgressiveMediaSource.Factory { timeline }.createMediaSource(MediaItem.fromUri(Uri.EMPTY)))
        player.seekTo(startPosition.inWholeMilliseconds)
    }
}

/** Hands a player's events on: active to onActiveChanged, isPlaying to onPlaying, the playback state to onState. */
class PlayerEventListener(
    private val onActiveChanged: () -> Unit,
    private val onPlaying: (Boolean) -> Unit,
    private val onState: (Int) -> Unit,
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        onActiveChanged()
        onPlaying(isPlaying)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        onActiveChanged()
        onState(playbackState)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = onActiveChanged()
}

/** While the player plays, a job copies its position into the state a few times a second. */
class ScopedStateLambda(
    private val kind: Int,
    private val scope: CoroutineScope,
    private val jobHolder: MutableState<Job?>,
    private val state: PlayerState,
    private val playerHolder: MutableState<ExoPlayer?>,
) : (Boolean) -> Unit {
    override fun invoke(playing: Boolean) {
        jobHolder.value?.cancel()
        jobHolder.value = if (!playing) null else scope.launch {
            while (isActive) {
                playerHolder.value?.let { state.position.longValue = it.getCurrentPosition() }
                delay(100)
            }
        }
        playerHolder.value?.let { state.position.longValue = it.getCurrentPosition() }
    }
}

/** Once the player is ready its duration is known; at the end the position stays on the last frame. */
class PlayerStateLambda(
    private val playerHolder: MutableState<ExoPlayer?>,
    private val player: ExoPlayer,
    private val state: PlayerState,
    private val kind: Int,
) : (Int) -> Unit {
    override fun invoke(playbackState: Int) {
        if (playerHolder.value !== player) return
        if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
            state.duration.value = player.getDuration().milliseconds
            state.position.longValue = player.getCurrentPosition()
        }
    }
}
