/*
 * Ties a media player's life to an Android lifecycle, holding the player in exoPlayerDelegate and
 * the last playback position in lastPtsDelegate. ON_START builds a fresh player every time,
 * re-prepares media near the saved position when an earlier player is still held, and wires up the
 * player's event listener. ON_STOP saves the position and releases the player but keeps its
 * reference, while ON_DESTROY releases it and clears the reference. PlayerActiveLambda derives the
 * state's isPlaying flag from whatever player the delegate currently holds.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import unnamed.PlayerState

import kotlin.jvm.internal.Ref
import kotlin.time.Duration

class PlayerLifecycleObserver(
    val host: PlayerFactory,
    val context: Context,
    val state: PlayerState,
    val exoPlayerDelegate: MutableState<ExoPlayer?>,
    val lastPtsDelegate: MutableLongState,
    val scope: CoroutineScope,
    val updateProgressJobDelegate: MutableState<Job?>
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                val newPlayer = host.create(context, state)
                // The delegate still holds the previous player at this point, because it is
                // replaced only at the end of this branch; on the first start it is null, and this
                // method prepares no media.
                if ((exoPlayerDelegate.value as ExoPlayer?) != null) {
                    // Media restarts at the state's start position shifted by positionOffset, and
                    // FirstFrameListener receives the position saved at the last stop.
                    PlayerSetup.prepareMedia(newPlayer, context, state.primarySource, state.secondarySource, (state.startPosition.value as Duration) + state.positionOffset)
                    newPlayer.prepare()
                    val ms = lastPtsDelegate.longValue
                    val positionListener = FirstFrameListener(Ref.BooleanRef(), newPlayer, ms)
                    val analytics = newPlayer as ExoPlayer
                    analytics.addAnalyticsListener(positionListener)
                }

                if (state.looping) {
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
                newPlayer.addListener(listener)
                // The player is stored last; PlayerActiveLambda reads the delegate, so it sees
                // this player from then on.
                exoPlayerDelegate.value = newPlayer
            }
            Lifecycle.Event.ON_PAUSE -> {
                state.pause()
            }
            Lifecycle.Event.ON_RESUME -> {
                if (state.autoPlay.value as Boolean) {
                    state.play()
                }
            }
            Lifecycle.Event.ON_STOP -> {
                val value = exoPlayerDelegate.value as ExoPlayer?
                val pts = if (value != null) {
                    (value as ExoPlayer).currentPosition
                } else {
                    0L
                }
                // With no player held, the saved position becomes 0.
                lastPtsDelegate.longValue = pts

                // The player is released but left in the delegate, which lets the next ON_START
                // tell that an earlier player existed.
                val value1 = exoPlayerDelegate.value as ExoPlayer?
                if (value1 != null) {
                    (value1 as ExoPlayer).release()
                }
            }
            Lifecycle.Event.ON_DESTROY -> {
                val value = exoPlayerDelegate.value as ExoPlayer?
                if (value != null) {
                    (value as ExoPlayer).release()
                }
                // Clearing the delegate makes a later ON_START treat the session as new and skip
                // media preparation.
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
				// kind is not used, and owner must be the MutableState that holds the player.
				val state = owner as MutableState<Any?>
				// The delegate is read again on each call, so after a restart the flag reflects
				// the newly stored player.
				val active = state.value as ExoPlayer? != null &&
					(state.value as ExoPlayer).playWhenReady &&
					(state.value as ExoPlayer).playbackState != 1 &&
					(state.value as ExoPlayer).playbackState != 4
				(data as PlayerState).isPlaying.value = active
    }
}
