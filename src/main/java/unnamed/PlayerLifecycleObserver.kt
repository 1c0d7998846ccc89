package unnamed

import android.content.Context
import androidx.compose.runtime.MutableLongState as LongState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle.Event as LifecycleEvent
import androidx.lifecycle.LifecycleEventObserver as LifecycleEventListener
import androidx.lifecycle.LifecycleOwner as LifecycleSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ExoPlayer as MediaTarget
import androidx.media3.exoplayer.ExoPlayer as PlayerAnalytics
import androidx.media3.exoplayer.ExoPlayer as PlayerApi
import kotlinx.coroutines.CoroutineScope as TaskScope
import kotlinx.coroutines.Job
import androidx.compose.runtime.MutableState as MutableStateHolder
import androidx.media3.exoplayer.ExoPlayer as PlayerCore
import unnamed.PlayerState as AudioRequest2

import kotlin.jvm.internal.Ref
import kotlin.time.Duration

class PlayerLifecycleObserver(
    val host: PlayerFactory,
    val context: Context,
    val state: AudioRequest2,
    val exoPlayerDelegate: MutableState<ExoPlayer?>,
    val lastPtsDelegate: LongState,
    val scope: TaskScope,
    val updateProgressJobDelegate: MutableState<Job?>
) : LifecycleEventListener {

    override fun onStateChanged(source: LifecycleSource, event: LifecycleEvent) {
        when (event) {
            LifecycleEvent.ON_START -> {
                val newPlayer = host.create(context, state)
                // A player left in the delegate means the host was stopped but not destroyed. Only
                // then is media prepared and the position saved on stop restored.
                if ((exoPlayerDelegate.value as PlayerApi?) != null) {
                    PlayerSetup.prepareMedia(newPlayer, context, state.primarySource, state.secondarySource, (state.startPosition.value as Duration) + state.positionOffset)
                    newPlayer.prepare()
                    val ms = lastPtsDelegate.longValue
                    val positionListener = FirstFrameListener(Ref.BooleanRef(), newPlayer, ms)
                    val analytics = newPlayer as PlayerAnalytics
                    analytics.addAnalyticsListener(positionListener)
                }

                if (state.looping) {
                    // Repeat mode 1 is applied when looping is requested.
                    newPlayer.setRepeatMode(1)
                }
                if (state.autoPlay.value as Boolean) {
                    newPlayer.setPlayWhenReady(true)
                }

                val listener = PlayerEventListener(
                    PlayerActiveLambda(17, state, exoPlayerDelegate),
                    ScopedStateLambda(4, scope, updateProgressJobDelegate, state, exoPlayerDelegate),
                    PlayerStateLambda(exoPlayerDelegate, newPlayer, state, 5)
                )
                // The listener is attached before the player is published through the delegate.
                newPlayer.addListener(listener)
                exoPlayerDelegate.value = newPlayer
            }
            LifecycleEvent.ON_PAUSE -> {
                state.pause()
            }
            LifecycleEvent.ON_RESUME -> {
                if (state.autoPlay.value as Boolean) {
                    state.play()
                }
            }
            LifecycleEvent.ON_STOP -> {
                val value = exoPlayerDelegate.value as PlayerApi?
                val pts = if (value != null) {
                    (value as MediaTarget).currentPosition
                } else {
                    // With no player, the saved position becomes 0.
                    0L
                }
                lastPtsDelegate.longValue = pts

                // The player is released but kept in the delegate so the next ON_START can restore
                // its position.
                val value1 = exoPlayerDelegate.value as PlayerApi?
                if (value1 != null) {
                    (value1 as MediaTarget).release()
                }
            }
            LifecycleEvent.ON_DESTROY -> {
                val value = exoPlayerDelegate.value as PlayerApi?
                if (value != null) {
                    (value as MediaTarget).release()
                }
                // Cleared only on destroy, so a later start begins without restoring a position.
                exoPlayerDelegate.value = null
            }
            else -> {
            }
        }
    }
}

/** Marks the state playing while its player plays (kind 17 of the compiled lambdas; owner holds the player, data is the state). */
class PlayerActiveLambda(private val kind: Int, private val data: Any?, private val owner: Any?) : () -> Unit {
    override fun invoke() {
				val state = owner as MutableStateHolder<Any?>
				// True only when the state holds a player, playWhenReady is set, and playbackState
				// is neither 1 nor 4.
				val active = state.value as PlayerCore? != null &&
					(state.value as PlayerCore).playWhenReady &&
					(state.value as PlayerCore).playbackState != 1 &&
					(state.value as PlayerCore).playbackState != 4
				(data as AudioRequest2).isPlaying.value = active
    }
}
